/*
 * Full-screen listening settings panel with a reading-speed seek bar and three text rows for voice
 * source, voice type and clock. Tapping one of those rows slides this panel down by its own height
 * and asks the hosting EpubReadActivity to open a secondary list in mode 0, 1 or 2. The choice
 * made there comes back through setVoiceFrom, setVoiceType or setClock, which update the label and
 * notify the matching listener. The index setters and setClockType only seed a label and the
 * current model from a stored number, and notify no one. User changes to the speed are written to
 * the voicespeed preference and reported through ReadSpeedListener.
 */
package cn.com.teldadex.dz.view.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.model.SettingModel;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.view.activity.EpubReadActivity;

import java.util.List;

public class ListenerBookSettingPopup extends PopupWindow {
    private View popupView;
    Activity activity;
    /**
     * Only user-driven changes are handled, so setSpeed can move the bar without writing the
     * preference or notifying anyone.
     */
    final SeekBar speedSeekBar;
    LinearLayout voiceFromLayout;
    LinearLayout voiceTypeLayout;
    LinearLayout clockLayout;

    TextView voiceFromText;
    TextView voiceTypeText;
    TextView clockText;

    private List<SettingModel> voiceFromList;
    private List<SettingModel> voiceTypeList;
    private List<SettingModel> clockList;

    private ClockListener clockListener;
    private ReadSpeedListener readSpeedListener;
    private VoiceFromListener voiceFromListener;
    private VoiceTypeListener voiceTypeListener;

    public interface ReadSpeedListener {
        void onReadSpeedChange(int readSpeed);
    }

    public interface VoiceFromListener {
        void onVoiceFromChanged(SettingModel type);
    }

    public interface VoiceTypeListener {
        void onVoiceTypeChanged(SettingModel type);
    }

    public interface ClockListener {
        void onClockChanged(int type);
    }

    /**
     * These hold the selections currently shown; setVoiceFrom and setVoiceType compare a new pick
     * against them by reference, not by content.
     */
    private SettingModel currentVoiceFrom;
    private SettingModel currentVoiceType;
    private SettingModel currentClock;

    public ListenerBookSettingPopup(@NonNull final Activity activity,List<SettingModel> voiceFromList, List<SettingModel> voiceTypeList, List<SettingModel> clockList) {
        super(activity);

        this.activity = activity;
        this.voiceFromList = voiceFromList;
        this.voiceTypeList = voiceTypeList;
        this.clockList = clockList;

        popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_listenerbook_setting, null);
        speedSeekBar = (SeekBar) popupView.findViewById(R.id.item_listenerbook_setting_speed_seekbar);
        // Default position until setSpeed is called; with the offset applied in onProgressChanged,
        // progress 35 corresponds to a read speed of 65.
        speedSeekBar.setProgress(35);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, such as the one in setSpeed, arrive with
                // fromUser false and so neither persist nor notify.
                if(fromUser){
                    // The raw progress is stored rather than the offset speed, so a stored value
                    // can go straight back into setSpeed. For example, dragging to 50 stores 50
                    // and reports 80.
                    PreferenceHelper.putSecureInt("voicespeed",progress);

                    if (readSpeedListener != null) {
                        // The read speed is the seek bar progress offset by 30
                        readSpeedListener.onReadSpeedChange(progress + 30);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        voiceFromLayout = (LinearLayout) popupView.findViewById(R.id.item_listenerbook_setting_voice_from_ll);
        voiceTypeLayout = (LinearLayout) popupView.findViewById(R.id.item_listenerbook_setting_voice_ll);
        clockLayout = (LinearLayout) popupView.findViewById(R.id.item_listenerbook_setting_clock_ll);


        // The activity is cast to EpubReadActivity on each row tap, so any other host would throw
        // ClassCastException here.
        voiceFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the panel down by its measured height over 100 ms so the secondary list
                // can take its place; ListenerBookSecPopup's dismiss listener reverses this slide.
                ObjectAnimator animator = ObjectAnimator.ofFloat(popupView, "translationY", 0, popupView.getHeight());
                animator.setDuration(100);
                animator.start();

                ((EpubReadActivity)activity).showSettingSecPopupWindow(voiceFromList,0);

            }
        });

        // Same slide as above; this row opens the voice type list in mode 1.
        voiceTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(popupView, "translationY", 0, popupView.getHeight());
                animator.setDuration(100);
                animator.start();

                ((EpubReadActivity)activity).showSettingSecPopupWindow(voiceTypeList,1);

            }
        });

        // Mode 2 opens the clock list, matching the mode 2 branch in ListenerBookSecPopup.
        clockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(popupView, "translationY", 0, popupView.getHeight());
                animator.setDuration(100);
                animator.start();

                ((EpubReadActivity)activity).showSettingSecPopupWindow(clockList,2);
            }
        });

        voiceFromText = (TextView) popupView.findViewById(R.id.item_listenerbook_setting_voice_from_tv);
        voiceTypeText = (TextView) popupView.findViewById(R.id.item_listenerbook_setting_voice_tv);
        clockText = (TextView) popupView.findViewById(R.id.item_listenerbook_setting_clock_tv);

        popupView.findViewById(R.id.item_listenerbook_setting_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.ListenerBookPopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0xffffff));

        // Dismiss when the touch is released above the settings panel
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int ll = popupView.findViewById(R.id.item_listenerbook_setting_sv).getTop();
                int currentY = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (currentY < ll) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, not only the release
                // checked above.
                return true;
            }
        });
    }

    /**
     * Exposed so ListenerBookSecPopup can animate this panel's view back when it closes.
     */
    public View getPopupView() {
        return popupView;
    }


    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }


    /**
     * Seeds the clock label and currentClock from a stored type 0 to 4, each with a fixed label.
     * Any other value leaves currentClock as an empty model and the label unchanged, and no
     * listener is called.
     */
    public void setClockType(int type){

        currentClock = new SettingModel();

        switch (type){
            case 0:
                clockText.setText("不启用");
                currentClock.setName("不启用");
                currentClock.setType(0);
                break;
            case 1:
                clockText.setText("15分钟");
                currentClock.setName("15分钟");
                currentClock.setType(1);
                break;
            case 2:
                clockText.setText("30分钟");
                currentClock.setName("30分钟");
                currentClock.setType(2);
                break;
            case 3:
                clockText.setText("60分钟");
                currentClock.setName("60分钟");
                currentClock.setType(3);
                break;
            case 4:
                clockText.setText("90分钟");
                currentClock.setName("90分钟");
                currentClock.setType(4);
                break;
        }


    }

    /**
     * Applies a clock picked in the secondary list by showing its name, making it current and
     * passing only its int type to the listener. There is no check against the current pick here,
     * so applying the same model again notifies again.
     */
    public void setClock(SettingModel type){

        clockText.setText(type.getName());

        currentClock = type;

        if(clockListener != null) clockListener.onClockChanged(type.getType());
    }


    public void setReadSpeedListener(ReadSpeedListener readSpeedListener) {
        this.readSpeedListener = readSpeedListener;
    }

    /**
     * Seeds the voice source label and currentVoiceFrom from index 0 or 1. Other indexes leave an
     * empty model and the label untouched, and no listener is told.
     */
    public void setVoiceFromIndex(int index){

        currentVoiceFrom = new SettingModel();

        if(index == 0){
            voiceFromText.setText("声源一");
            currentVoiceFrom.setName("声源一");
            currentVoiceFrom.setType(0);

        }else if(index == 1){
            voiceFromText.setText("声源二");
            currentVoiceFrom.setName("声源二");
            currentVoiceFrom.setType(1);
        }
    }

    public void setVoiceFromListener(VoiceFromListener voiceFromListener) {
        this.voiceFromListener = voiceFromListener;
    }

    /**
     * The reference check skips a pick that is the very object already current; because the index
     * setters build fresh models, the first pick from a list never matches. The label updates
     * whether or not a listener is set, but currentVoiceFrom changes only when one is registered.
     */
    public void setVoiceFrom(SettingModel type){

        if(type == currentVoiceFrom) return;

        voiceFromText.setText(type.getName());

        if(voiceFromListener != null) {
            this.currentVoiceFrom = type;
            voiceFromListener.onVoiceFromChanged(type);
        }
    }

    /**
     * Takes the raw seek bar progress, which is the value stored under voicespeed, not the offset
     * speed.
     */
    public void setSpeed(int progress){
        speedSeekBar.setProgress(progress);
    }

    /**
     * Works like setVoiceFromIndex for the voice type and covers indexes 0 to 3.
     */
    public void setVoiceTypeIndex(int index){

        currentVoiceType = new SettingModel();

        switch (index){
            case 0:
                voiceTypeText.setText("普通男声");
                currentVoiceType.setName("普通男声");
                currentVoiceType.setType(0);
                break;
            case 1:
                voiceTypeText.setText("普通女声");
                currentVoiceType.setName("普通女声");
                currentVoiceType.setType(1);
                break;
            case 2:
                voiceTypeText.setText("情感男声");
                currentVoiceType.setName("情感男声");
                currentVoiceType.setType(2);
                break;
            case 3:
                voiceTypeText.setText("情感女声");
                currentVoiceType.setName("情感女声");
                currentVoiceType.setType(3);
                break;
        }
    }

    public void setVoiceTypeListener(VoiceTypeListener voiceTypeListener) {
        this.voiceTypeListener = voiceTypeListener;
    }

    /**
     * Mirrors setVoiceFrom: the same reference check applies and the label always updates, but the
     * pick is stored and reported only when a listener is set.
     */
    public void setVoiceType(SettingModel type){
        if(type == currentVoiceType) return;

        voiceTypeText.setText(type.getName());

        if(voiceTypeListener != null){

            currentVoiceType = type;
            voiceTypeListener.onVoiceTypeChanged(type);

        }
    }

}
