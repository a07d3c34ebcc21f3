package com.torsaria.musicspeedchanger;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

//Save general options
final class SettingsDialogListener implements DialogInterface.OnClickListener {

    /**
     * Activity reference
     */
	final MainActivity activity;
	
	/**
	 * Checkbox for anti-alias filter
	 */
	private final CheckBox aaFilterBox;

	/**
	 * Checkbox for quick seek
	 */
	private final CheckBox quickseekBox;

	/**
	 * Checkbox for left channel
	 */
	private final CheckBox leftChannelBox;

	/**
	 * Checkbox for right channel
	 */
	private final CheckBox rightChannelBox;

	/**
	 * Checkbox for reducing vocals
	 */
	private final CheckBox reduceVocalsBox;

	/**
	 * Checkbox for screen rotation
	 */
	private final CheckBox screenRotationBox;

	/**
	 * Text for bitrate
	 */
	private final EditText bitrateText;

	/**
	 * Initializes a new instance of the SettingsDialogListener class.
	 * 
	 * @param a Activity reference
	 * @param cb1 Checkbox for anti-alias filter
	 * @param cb2 Checkbox for quick seek
	 * @param cb3 Checkbox for left channel
	 * @param cb4 Checkbox for right channel
	 * @param cb5 Checkbox for reducing vocals
	 * @param cb6 Checkbox for screen rotation
	 * @param et Text for bitrate
	 */
	SettingsDialogListener(MainActivity a, CheckBox cb1, CheckBox cb2,
			CheckBox cb3, CheckBox cb4, CheckBox cb5, CheckBox cb6, EditText et) {
		this.activity = a;
		this.aaFilterBox = cb1;
		this.quickseekBox = cb2;
		this.leftChannelBox = cb3;
		this.rightChannelBox = cb4;
		this.reduceVocalsBox = cb5;
		this.screenRotationBox = cb6;
		this.bitrateText = et;
	}

	/**
	 * All checkbox states are copied into settings and saved before anything is applied. The
	 * stored values therefore change even when the play state keeps them from taking effect at
	 * once.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//Set audio options
		this.activity.settings.enableAAFilter = this.aaFilterBox.isChecked();
		this.activity.settings.enableQuickseek = this.quickseekBox.isChecked();
		this.activity.settings.playLeft = this.leftChannelBox.isChecked();
		this.activity.settings.playRight = this.rightChannelBox.isChecked();
		this.activity.settings.reduceVocals = this.reduceVocalsBox.isChecked();
		this.activity.settings.enableScreenRotation = this.screenRotationBox.isChecked();
		//Write MP3 bitrate (kbps)
		try {
			// Text that is not an integer, including an empty field, falls back to 192 kbps. Any
			// integer is stored as entered.
			this.activity.settings.mp3Bitrate = Integer.parseInt(this.bitrateText.getText().toString());
		} catch (Exception e) {
			this.activity.settings.mp3Bitrate = 192;
		}
		//Save settings
		this.activity.settings.save(this.activity);
		//Change settings on the fly
		if (this.activity.waveView.getState() == 0) {
			this.activity.setAudioAAFilter(this.activity.settings.enableAAFilter);
			this.activity.setAudioQuickseek(this.activity.settings.enableQuickseek);
			this.activity.setAudioChannels(this.activity.settings.playLeft, this.activity.settings.playRight);
			this.activity.setReduceVocals(this.activity.settings.reduceVocals);
		}
	}
}
