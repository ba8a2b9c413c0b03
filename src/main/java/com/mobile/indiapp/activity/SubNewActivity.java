/*
 * Shows a NewSortFragment full-screen. start() packs a type string and a rank type into the
 * intent, and onCreate turns that intent into the fragment's arguments and swaps the fragment into
 * the container. formatUrl is a standalone helper that fills the {category}, {data} and {action}
 * placeholders in a URL template.
 */
package com.mobile.indiapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.NewSortFragment;
import app.util2.SystemUtils;

import androidx.fragment.app.FragmentTransaction;

import com.gamefun.apk2v.R;

public class SubNewActivity extends BaseActivity {

    public NewSortFragment contentFragment;

    /**
     * key_rank_type and key_type reach the fragment through the arguments built from this intent
     * in onCreate.
     */
    public static void start(Context context, String type, int rankType) {
        Intent intent = new Intent(context, SubNewActivity.class);
        intent.putExtra("key_rank_type", rankType);
        intent.putExtra("key_type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contain_container);

        contentFragment = NewSortFragment.newInstance();
        contentFragment.setArguments(SystemUtils.getIntentArguments(getIntent()));
        // the fragment loads its list from the intent that handleIntent hands the current fragment
        onPageAttached(contentFragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_contain_container, contentFragment);
        // commitAllowingStateLoss lets the transaction run even after state has been saved; the
        // cost is that the change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 替换URL模板中的{category}、{data}和{action}占位符
     */
    public static String formatUrl(String url, String type, Integer data, Integer action) {
        // Example: type "game", data 5 and action null turn "/{category}/{data}/{action}" into
        // "/2/5/{action}". An unknown type leaves {category} untouched, and a null data or action
        // leaves its placeholder in place.
        if ("app".equals(type)) {
            url = url.replace("{category}", String.valueOf(1));
        } else if ("game".equals(type)) {
            url = url.replace("{category}", String.valueOf(2));
        } else if ("soft".equals(type)) {
            url = url.replace("{category}", String.valueOf(1));
        } else if ("soft".equals(type)) {
            url = url.replace("{category}", String.valueOf(2));
        }
        if (data != null) {
            url = url.replace("{data}", String.valueOf(data));
        }
        return action != null ? url.replace("{action}", String.valueOf(action)) : url;
    }

}
