package com.mobile.indiapp.biz.album.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import album.detail.AppSelectFragment;
import album.detail.CreateAlbumFragment;
import album.detail.UserAlbumsFragment;
import app.fragment.BaseFragment;
import link.router.LinkIntents;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.BaseActivity;

/**
 * Hosts the album pages named by the "key_type" extra: my albums, create or edit an album, pick
 * apps for it; the nineapps://PublishAlbum link opens the editor. The other extras go to the page as its arguments.
 */
public class AlbumCommonActivity extends BaseActivity {

    public static final int TYPE_MY = 1;
    public static final int TYPE_EDIT_ALBUM = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_COMMENT = 4;
    public static final int TYPE_NOTIFICATION = 5;
    public static final int ALBUM_INFO_INFO = 6;

    public static void start(Context context, Bundle bundle) {
        context.startActivity(intent(context, bundle));
    }

    public static void launch(Context context, Bundle bundle) {
        start(context, bundle);
    }

    public static void startForResult(Fragment fragment, Bundle bundle, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext(), bundle), requestCode);
    }

    private static Intent intent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AlbumCommonActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_host);
        // the nineapps://PublishAlbum link (LinkIntents lets it through for a signed-in user) opens the album editor
        int type = LinkIntents.isPublishAlbumLink(getIntent().getData()) ? ALBUM_INFO_INFO : getIntent().getIntExtra("key_type", TYPE_MY);
        replaceFragment(R.id.frame_host, page(type), getIntent());
    }

    private static BaseFragment page(int type) {
        switch (type) {
            case TYPE_EDIT_ALBUM:
            case TYPE_COMMENT:
            case ALBUM_INFO_INFO:
                return CreateAlbumFragment.newInstance();
            case TYPE_APP:
                return AppSelectFragment.newInstance();
            case TYPE_MY:
            case TYPE_NOTIFICATION:
            default:
                return UserAlbumsFragment.newInstance();
        }
    }
}
