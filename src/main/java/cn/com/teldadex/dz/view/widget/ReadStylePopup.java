/*
 * Builds a full-width popup panel for reading style, with font size steps, a 0 to 255 lighting
 * slider, five background swatches and a restore-defaults button. The constructor inflates the
 * layout, reads font size, lighting and background from AppSettings as the saved baseline, and
 * wires every control. Changes go out through three optional listener interfaces, and font size
 * and background changes are also logged through AliLogHelper; no setting is written here. The
 * restore button's icon shows whether font size, background or slider value differs from the
 * baseline, and setMode switches the settings set that feeds font size and background.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.application.DzApplication;
import cn.com.teldadex.dz.config.AppSettings;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ChangeRemark;

import java.util.ArrayList;

public class ReadStylePopup extends PopupWindow {
    public static final int MODE_STANDARD = 0;
    public static final int MODE_ALTERNATE = 1;

    /**
     * Receives a background index from 0 to 4 when a swatch is tapped, or the saved index on
     * restore.
     */
    public interface BackgroundColorListener {

        void onBackgroundColorChanged(int backgroundMode);
        
    }

    /**
     * Receives the new size after it passes the range check, or the saved size on restore.
     */
    public interface FontSizeListener {

        void onFontsizeChanged(int fontsize);
        
    }

    /**
     * Called only from the restore button, with the saved lighting; moving the slider does not
     * notify it.
     */
    public interface LightingListener {

        void onLightingChanged(int lighting);
    }

    // 决定读取哪一套字体、亮度与背景配置
    private int mode = MODE_STANDARD;
	private BackgroundColorListener backgroundListener;
    private FontSizeListener fontSizeListener;
    private LightingListener lightingListener;

    private View contentView;
    private ImageView fontsizeReduceView;
    private ImageView fontsizeAddView;
    private ImageView defaultFontSizeView;
    /**
     * Range 0 to 255, set in the constructor; its current progress takes part in every icon check.
     */
    final SeekBar lightingSeekBar;

    private ArrayList<ImageView> backgroundViews = new ArrayList<>();
	/**
	 * Parallel to backgroundViews: the view at each index gets the resource at the same index, so
	 * both must keep the same order and length.
	 */
	private int[] backgroundResources = {R.drawable.purewhite,
            R.drawable.daily,R.drawable.eyeprotection,R.drawable.soft,R.drawable.moon};
    /**
     * The saved values are the baseline for restore and for the icon check. They are captured
     * in the constructor, and setMode resets the font size and background ones.
     */
    private int savedFontSize;
	private int savedBackground;
	private int savedLighting;
    /**
     * Current font size, which can drift from savedFontSize as the buttons are pressed.
     */
    int fontSize;

    /**
     * Index of the chosen background, updated through refreshReadStyle on every swatch tap and on
     * restore.
     */
    int selectedBackground;
    Activity activity;

    public ReadStylePopup(@NonNull Activity activity) {
        super(activity);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         contentView = inflater.inflate(R.layout.popupwindow_readstyle, null);

        fontsizeReduceView =  contentView.findViewById(R.id.fontsizeReduceIv);
        fontsizeAddView =  contentView.findViewById(R.id.fontsizeAddIv);
        defaultFontSizeView = contentView.findViewById(R.id.defaultFontSizeIv);
		lightingSeekBar = contentView.findViewById(R.id.lighting_seekbar);
		
		final ImageView pureWhiteView = contentView.findViewById(R.id.pureWhiteIv);
		final ImageView dailyView = contentView.findViewById(R.id.dailyIv);
		final ImageView eyeProtectionView = contentView.findViewById(R.id.eyeprotectionIv);
        final ImageView softView = contentView.findViewById(R.id.softIv);
        final ImageView moonView = contentView.findViewById(R.id.moonIv);
        backgroundViews.clear();
		backgroundViews.add(pureWhiteView);
		backgroundViews.add(dailyView);
        backgroundViews.add(eyeProtectionView);
        backgroundViews.add(softView);
        backgroundViews.add(moonView);
		
		// mode still holds its initial MODE_STANDARD during construction, so this read and the two
		// below use the standard settings; setMode reloads font size and background for the other
		// mode.
		if(mode == MODE_STANDARD){
			fontSize = AppSettings.getFontSizeConfig(AppSettings.getInstanceId());
		}else{
			fontSize = AppSettings.getPaperFontSizeConfig(AppSettings.getInstanceId());
		}
		savedFontSize = fontSize;
		savedLighting = mode == MODE_STANDARD ? AppSettings.getLightingConfig(AppSettings.getInstanceId()) : AppSettings.getPaperLightingConfig(AppSettings.getInstanceId());
		
		lightingSeekBar.setMax(255);
		lightingSeekBar.setProgress(savedLighting);
		
		if(mode == MODE_STANDARD){
			selectedBackground = AppSettings.getBackgroundConfig(AppSettings.getInstanceId());
		}else{
			selectedBackground = AppSettings.getPaperBackgroundConfig(AppSettings.getInstanceId());
		}

		savedBackground = selectedBackground;
		// Right after loading, all three values match their baseline, so this leaves the restore
		// icon unselected.
		refreshReadStyle(selectedBackground, false);
		
		// 减小字体
        fontsizeReduceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a font size listener the button does nothing, not even logging.
                if (fontSizeListener != null) {
                    // The log entry is written before the range check, so a step refused at a
                    // limit is still logged.
                    AliLogHelper.getInstance().logChangeFontSize(new ChangeRemark(fontSize, fontSize - 1));
                    fontSize--;
                    // Standard mode allows 21 to 142 and the other mode 13 to 39. Example: at 21
                    // in standard mode, a press gives 20, which is refused, and fontSize goes back
                    // to 21 with a toast.
                    if(isFontSizeOutOfRange()){
                        fontSize++;
                        return;
                    }

                    fontSizeListener.onFontsizeChanged(fontSize);

                    // The same three-way check as in refreshReadStyle: unselected icon only when
                    // size, background and slider all equal the baseline.
                    if(savedFontSize == fontSize && savedBackground == selectedBackground && savedLighting == lightingSeekBar.getProgress()){
                        defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_unselecte);
                    }else{
                        defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_selected);
                    }
                }

            }
        });
		
		// 加大字体
        fontsizeAddView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fontSizeListener != null) {

                    AliLogHelper.getInstance().logChangeFontSize(new ChangeRemark(fontSize, fontSize + 1));
                    fontSize++;
                    // Mirrors the reduce button: one step up, undone with a toast when it reaches
                    // the upper limit.
                    if(isFontSizeOutOfRange()){
                        fontSize--;
                        return;
                    }

                    fontSizeListener.onFontsizeChanged(fontSize);

                    if(savedFontSize == fontSize && savedBackground == selectedBackground && savedLighting == lightingSeekBar.getProgress()){
                        defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_unselecte);
                    }else{
                        defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_selected);
                    }
                    
                }
            }
        });

        //恢复默认设置
        defaultFontSizeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each part is restored only if its listener is set, but the icon is still forced
                // to unselected at the end.
                if (fontSizeListener != null) {
                    AliLogHelper.getInstance().logChangeFontSize(new ChangeRemark(fontSize, savedFontSize));
                    fontSizeListener.onFontsizeChanged(savedFontSize);
                    fontSize = savedFontSize;
                    
                }
                
                if (lightingListener != null) {
					lightingListener.onLightingChanged(savedLighting);
                    // If the value changes, setProgress triggers onProgressChanged, which rechecks
                    // the icon before the forced reset below.
                    lightingSeekBar.setProgress(savedLighting);
				}

                if (backgroundListener != null) {
                    backgroundListener.onBackgroundColorChanged(savedBackground);
                }
				
				// Puts selectedBackground back to the baseline even when no background listener is
				// set.
				refreshReadStyle(savedBackground, true);
                
            }
        });
		
		lightingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Uses the incoming progress rather than reading the bar, so user drags and calls
                // to setProgress both update the icon.
                if(savedFontSize == fontSize && savedBackground == selectedBackground && savedLighting == progress){
                    defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_unselecte);
                }else{
                    defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_selected);
                }

			}
		});
        // Swatch indexes 0 to 4 follow the order of backgroundViews and backgroundResources; the
        // four handlers below repeat this pattern with their own index.
        pureWhiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// selectedBackground changes even when no listener is set. The logged old value
				// comes from the background setting of the current mode.
				refreshReadStyle(0, false);
                AliLogHelper.getInstance().logChangeBg(new ChangeRemark(getConfiguredBackground(),0));
				if (backgroundListener != null) {
					backgroundListener.onBackgroundColorChanged(0);
				}
            }
        });

        dailyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				refreshReadStyle(1, false);
                AliLogHelper.getInstance().logChangeBg(new ChangeRemark(getConfiguredBackground(),1));
				if (backgroundListener != null) {
					backgroundListener.onBackgroundColorChanged(1);
				}
            }
        });
        
        eyeProtectionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshReadStyle(2, false);
                AliLogHelper.getInstance().logChangeBg(new ChangeRemark(getConfiguredBackground(),2));
                if (backgroundListener != null) {
                    backgroundListener.onBackgroundColorChanged(2);
                }
            }
        });
        
        softView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshReadStyle(3, false);
                AliLogHelper.getInstance().logChangeBg(new ChangeRemark(getConfiguredBackground(),3));
                if (backgroundListener != null) {
                    backgroundListener.onBackgroundColorChanged(3);
                }
            }
        });
        
        moonView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshReadStyle(4, false);
                AliLogHelper.getInstance().logChangeBg(new ChangeRemark(getConfiguredBackground(),4));
                if (backgroundListener != null) {
                    backgroundListener.onBackgroundColorChanged(4);
                }
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take focus and key events while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0xeef4f2ef));

        // Example: with the settings root's top at 300, lifting a finger at y 120 dismisses the
        // popup. Every touch on the content view is consumed, whatever its action or position.
        contentView.setOnTouchListener(new View.OnTouchListener() {// 点击设置面板上方区域时关闭弹窗

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = contentView.findViewById(R.id.item_reader_setting_rootview).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top)
                        dismiss();
                }
                return true;
            }
        });
    }


    /**
     * Records the new background, then gives each swatch view its own fixed resource from
     * backgroundResources. isDefault forces the unselected icon; otherwise the icon follows the
     * baseline comparison.
     */
    private void refreshReadStyle(int newBackground, boolean isDefault) {
        selectedBackground = newBackground;
        if (backgroundViews != null && backgroundViews.size() > 0) {
            for(int i=0;i<backgroundViews.size();i++){
                backgroundViews.get(i).setBackgroundResource(backgroundResources[i]);
            }
        }

        if (isDefault) {
            defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_unselecte);
            return;
        }

        if(savedFontSize == fontSize && savedBackground == selectedBackground && savedLighting == lightingSeekBar.getProgress()){
            defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_unselecte);
        }else{
            defaultFontSizeView.setImageResource(R.drawable.btn_fontsize_selected);
        }
    }

    /**
     * Both limits are exclusive: reaching either limit value counts as out of range and shows a
     * toast.
     */
    private boolean isFontSizeOutOfRange() {
        if (mode == MODE_STANDARD) {
            if(fontSize >= 143){
                DzApplication.getSingleToast().show( "已经是最大字体了");
                return  true;
            }

            if(fontSize <= 20){
                DzApplication.getSingleToast().show( "已经是最小字体了");
                return  true;
            }

        } else {
            if(fontSize >= 40){
                DzApplication.getSingleToast().show( "已经是最大字体了");
                return  true;
            }

            if(fontSize <= 12){
                DzApplication.getSingleToast().show( "已经是最小字体了");
                return  true;
            }
        }

        return false;
    }

    /**
     * Reads the stored setting for the current mode rather than selectedBackground, so it can
     * differ from what was tapped last.
     */
    private int getConfiguredBackground() {
        return mode == MODE_STANDARD ? AppSettings.getBackgroundConfig(AppSettings.getInstanceId()) : AppSettings.getPaperBackgroundConfig(AppSettings.getInstanceId());
    }

    public int getMode() {
        return mode;
    }

    /**
     * Values other than the two modes are ignored. Lighting is left untouched; the saved font
     * size and background are reset to the new mode's values.
     */
    public void setMode(int mode) {
        if (mode != MODE_STANDARD && mode != MODE_ALTERNATE) return;
        this.mode = mode;

        if(mode == MODE_STANDARD){
            fontSize = AppSettings.getFontSizeConfig(AppSettings.getInstanceId());
        }else{
            fontSize = AppSettings.getPaperFontSizeConfig(AppSettings.getInstanceId());
        }

        if(mode == MODE_STANDARD){
            selectedBackground = AppSettings.getBackgroundConfig(AppSettings.getInstanceId());
        }else{
            selectedBackground = AppSettings.getPaperBackgroundConfig(AppSettings.getInstanceId());
        }

        // After this reset, font size and background always match their baseline, so the icon
        // computed below depends only on whether the slider differs from savedLighting.
        savedFontSize = fontSize;
        savedBackground = selectedBackground;
        refreshReadStyle(selectedBackground, false);
    }

    public void setBackgroundListener(BackgroundColorListener listener) {
         this.backgroundListener = listener;
    }

    /**
     * With no font size listener, both font size buttons do nothing and restore leaves the font
     * size unchanged.
     */
    public void setFontSizeListener(FontSizeListener fontSizeListener) {
        this.fontSizeListener = fontSizeListener;
    }

    /**
     * Only the restore button calls this listener.
     */
    public void setLightingListener(LightingListener lightingListener) {
        this.lightingListener = lightingListener;
    }
}
