/*
 * Test screen for the download module with fifteen buttons. One button opens
 * DownloadManagerActivity; each of the fourteen numbered buttons queues a download task through
 * DownloadController. Every numbered button builds its task with createTestTask from the same URL,
 * so all of them submit tasks with the same unique id, package and display name. onCreate binds
 * each button from layout_download_test and registers the activity as its click listener, and
 * onClick dispatches on the view id.
 */
package com.mobile.indiapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.update.DownloadController;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

/**
 * 用于测试下载模块的Activity
 */
public class TestDownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the download manager screen instead of adding a task.
     */
    public Button managerButton;

    /**
     * Buttons one to fourteen each add a test task when clicked; they are kept as fields only so
     * that onCreate can bind them.
     */
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public Button fourthButton;

    public Button fifthButton;
    public Button sixthButton;
    public Button seventhButton;
    public Button eighthButton;

    public Button ninthButton;
    public Button tenthButton;
    public Button eleventhButton;
    public Button twelfthButton;

    public Button thirteenthButton;
    public Button fourteenthButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download_test);

        // These lookups must come after setContentView; before it they would return null and the
        // listener calls below would throw.
        managerButton = findViewById(R.id.button_manager);
        firstButton = findViewById(R.id.button_1);
        secondButton = findViewById(R.id.button_2);
        thirdButton = findViewById(R.id.button_3);
        fourthButton = findViewById(R.id.button_4);
        fifthButton = findViewById(R.id.button_5);
        sixthButton = findViewById(R.id.button_6);
        seventhButton = findViewById(R.id.button_7);
        eighthButton = findViewById(R.id.button_8);
        ninthButton = findViewById(R.id.button_9);
        tenthButton = findViewById(R.id.button_10);
        eleventhButton = findViewById(R.id.button_11);
        twelfthButton = findViewById(R.id.button_12);
        thirteenthButton = findViewById(R.id.button_13);
        fourteenthButton = findViewById(R.id.button_14);


        // The order of registration does not matter: every button routes to onClick, which tells
        // them apart by id.
        managerButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
        seventhButton.setOnClickListener(this);
        eighthButton.setOnClickListener(this);
        ninthButton.setOnClickListener(this);
        tenthButton.setOnClickListener(this);
        eleventhButton.setOnClickListener(this);
        sixthButton.setOnClickListener(this);
        twelfthButton.setOnClickListener(this);
        thirteenthButton.setOnClickListener(this);
        fourteenthButton.setOnClickListener(this);

    }

    /**
     * Builds a minimal task whose URL doubles as its unique id, so two tasks built from one URL
     * share an id. Resource type and action type are 0, and the name and package are fixed.
     */
    public final DownloadTaskInfo createTestTask(String downloadUrl) {
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        taskInfo.setUniqueId(downloadUrl);
        taskInfo.setDownloadUrl(downloadUrl);
        taskInfo.setResType(0);
        taskInfo.setShowName("UCBrowser");
        taskInfo.setPackageName("com.UC.browser");
        taskInfo.setActionType(0);
        return taskInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_manager:
                DownloadManagerActivity.start(this);
                break;
            case R.id.button_1:
                // Every numbered case passes the same URL, so whether repeated clicks create new
                // tasks depends on how addTask treats an existing unique id.
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_2:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_3:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_4:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_5:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_6:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_7:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_8:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_9:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_10:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_11:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_12:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_13:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;
            case R.id.button_14:
                DownloadController.getInstance().addTask(createTestTask("http://for_migrate_only"));
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }

    }
}
