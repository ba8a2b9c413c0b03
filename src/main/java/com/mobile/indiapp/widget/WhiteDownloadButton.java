/*
 * Restyles DownloadButton so that every state draws its label in a single colour, normalColor. The
 * downloading and continue states show the progress bar behind a transparent label. Every other
 * state overridden here puts the label on the bg_interest_button background and hides the bar.
 * setTextColor only stores the colour, so a new colour shows only when the next state method runs.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.gamefun.apk2v.R;

public class WhiteDownloadButton extends DownloadButton {
    /**
     * This orange-red is the default label colour until setTextColor replaces it.
     */
    public int normalColor = Color.parseColor("#ff6f53");

    public WhiteDownloadButton(Context context) {
        super(context);
    }

    public WhiteDownloadButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WhiteDownloadButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setDownloadingUI() {
        // Downloading shows the bar under a transparent label that offers pause.
        this.progressBar.setVisibility(View.VISIBLE);
        this.buttonText.setBackgroundResource(android.R.color.transparent);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_pause));
        this.buttonText.setTextColor(this.normalColor);
    }

    @Override
    public void setRetryUI() {
        this.buttonText.setBackgroundResource(R.drawable.bg_interest_button);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_retry));
        this.buttonText.setTextColor(this.normalColor);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setInstallUI() {
        this.buttonText.setBackgroundResource(R.drawable.bg_interest_button);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_install));
        this.buttonText.setTextColor(this.normalColor);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setDownloadUI() {
        this.buttonText.setBackgroundResource(R.drawable.bg_interest_button);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_download));
        this.buttonText.setTextColor(this.normalColor);
        this.progressBar.setVisibility(View.INVISIBLE);
        // Only the download state resets the bar to 0, so the next download starts from an empty
        // bar.
        this.progressBar.setProgress(0);
        this.buttonText.setVisibility(View.GONE);
        this.buttonText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOpenUI() {
        this.buttonText.setBackgroundResource(R.drawable.bg_interest_button);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_open));
        this.buttonText.setTextColor(this.normalColor);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setContinueUI() {
        // Continue keeps the bar visible like downloading, so the progress made so far stays on
        // screen while paused.
        this.progressBar.setVisibility(View.VISIBLE);
        this.buttonText.setBackgroundResource(android.R.color.transparent);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_continue));
        this.buttonText.setTextColor(this.normalColor);
    }

    @Override
    public void setUpdateUI() {
        this.buttonText.setBackgroundResource(R.drawable.bg_interest_button);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_update));
        this.buttonText.setTextColor(this.normalColor);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setIncrementUpdateUI() {
        // The incremental update state uses the validate label rather than the update label.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.buttonText.setBackgroundResource(R.drawable.bg_interest_button);
        this.buttonText.setText(this.context.getResources().getString(R.string.button_validate));
        this.buttonText.setTextColor(this.normalColor);
    }

    @Override
    public void initViews() {
        // The parent's setup runs first, then the progress drawable is replaced with
        // download_button_progress.
        super.initViews();
        this.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.download_button_progress));
    }

    @Override
    public void setTextColor(int color) {
        // The parent is not called and the current label is not recoloured; the colour takes
        // effect on the next state method call.
        this.normalColor = color;
    }
}
