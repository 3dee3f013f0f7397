/*
 * Shows a background image in the activity's content_image view according to the theme saved in
 * preferences. The constructor resolves the saved theme style name to a style resource id once.
 * loadBackground starts a download for the three remote-image themes when any of their images is
 * missing, then applies the background, and the download listener applies it again once the files
 * arrive. Some themes use bundled drawables and others use files under filesDir/bg_images. Several
 * themes pick one of three variants at random each time the background is applied.
 */
package app.ui2;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.notify.BgImagesDownloadTask;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.io.File;

public class BackgroundController {

    private Activity activity;

    /**
     * Holds the resolved style id, which is 0 when getIdentifier finds no style. In that case no
     * theme branch in applyBackground matches and the view is only made visible.
     */
    private int themeStyleId;

    public BackgroundController(Activity activity) {
        this.activity = activity;

        // The default is the full resource name of AppTheme, in "package:style/name" form, which
        // getIdentifier also accepts, so the id resolves even when nothing was saved.
        String themeStyleName =
                AppContext.ThemePrefs.getStringPref(R.string.selected_theme,
                        activity.getResources().getResourceName(R.style.AppTheme));
        int id = activity.getResources().getIdentifier(themeStyleName, "style", activity.getPackageName());
        themeStyleId = id;
    }



    /**
     * Checks images p_1 to p_3 for the prefix and starts one download task for the whole prefix at
     * the first missing file, then stops. For example, with p_1 present and p_2 missing, one task
     * starts and p_3 is never checked.
     */
    private void downloadImagesIfMissing(String filePrefix){
        for(int imageNo = 1; imageNo < 4; imageNo++) {
            File image = new File(AppContext.getInstance().getFilesDir() + "/bg_images/bg_content_image_" + filePrefix + "_p_"+ imageNo + ".png");
            if (!image.exists()) {
                BgImagesDownloadTask.OnDownloadListener onDownloadListener = new BgImagesDownloadTask.OnDownloadListener() {
                    @Override
                    public void onDownloaded() {
                        // Applies the background again so the newly downloaded files replace
                        // whatever was shown before.
                        applyBackground();
                    }
                };
                BgImagesDownloadTask task = new BgImagesDownloadTask(onDownloadListener);
                task.execute(filePrefix);
                break;
            }
        }
    }

    private void applyBackground()
    {
        boolean enableBackground = AppContext.ThemePrefs.getBooleanPref(R.string.enable_background, true);
        if(enableBackground) {
            activity.findViewById(R.id.content_image).setVisibility(View.VISIBLE);
            // The file names here use the fixed prefixes sport, night and flowers, while downloads
            // use prefixes from string resources, so downloaded files are only found when those
            // resources hold the same names. (int)(Math.random()*3)+1 yields 1 to 3 because
            // Math.random() is below 1; for example, 0.7 gives 2.1, then 2, then 3.
            if (themeStyleId == R.style.AppThemeSport) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageURI(
                        Uri.parse("file://" + AppContext.getInstance().getFilesDir() + "/bg_images/bg_content_image_sport_p_" + (((int) (Math.random() * 3) + 1)) + ".png")
                );
            } else if (themeStyleId == R.style.AppThemeNight) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageURI(
                        Uri.parse("file://" + AppContext.getInstance().getFilesDir() + "/bg_images/bg_content_image_night_p_" + (((int) (Math.random() * 3) + 1)) + ".png")
                );
            } else if (themeStyleId == R.style.AppThemeFlowers) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageURI(
                        Uri.parse("file://" + AppContext.getInstance().getFilesDir() + "/bg_images/bg_content_image_flowers_p_" + (((int) (Math.random() * 3) + 1)) + ".png")
                );
            } else if (themeStyleId == R.style.AppThemeKnit) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.default_theme_p);
            } else if (themeStyleId == R.style.AppThemeLemon) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.lemon_theme_p);
            } else if (themeStyleId == R.style.AppThemeWater) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.water_theme_p);
            } else if (themeStyleId == R.style.AppThemeGrass) {
                // Uses the same 1 to 3 draw as the file-based themes, mapped here to bundled
                // drawables.
                switch ((int) (Math.random() * 3) + 1) {
                    case 1:
                        ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.bg_grass_1);
                        break;
                    case 2:
                        ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.bg_grass_2);
                        break;
                    case 3:
                        ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.bg_grass_3);
                        break;
                }
            } else if (themeStyleId == R.style.AppThemeCoconut) {
                switch ((int) (Math.random() * 3) + 1) {
                    case 1:
                        ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.bg_palm_1);
                        break;
                    case 2:
                        ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.bg_palm_2);
                        break;
                    case 3:
                        ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.bg_palm_3);
                        break;
                }
            } else if (themeStyleId == R.style.AppThemeMint) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.mint_theme_p);
            } else if (themeStyleId == R.style.AppThemeTurquoise) {
                ((ImageView) activity.findViewById(R.id.content_image)).setImageResource(R.drawable.turquoise_theme_p);
            }

        }else {
            // With the preference off, the view is removed from layout rather than just left
            // empty.
            activity.findViewById(R.id.content_image).setVisibility(View.GONE);
        }
    }

    /**
     * Only themes with random variants or remote images reload here. A single-image theme such as
     * Knit would show the same picture again, so nothing is done for it.
     */
    public void updateBackground(){
        if (themeStyleId == R.style.AppThemeSport || themeStyleId == R.style.AppThemeNight || themeStyleId == R.style.AppThemeFlowers || themeStyleId == R.style.AppThemeGrass || themeStyleId == R.style.AppThemeCoconut) {
            loadBackground();
        }
    }

    /**
     * At most one of the three checks can match because themeStyleId holds a single value.
     * applyBackground runs either way, so existing files show at once even while a download is
     * starting.
     */
    public void loadBackground() {

        if (themeStyleId == R.style.AppThemeSport) {

            String filePrefix = activity.getString(R.string.remote_image_prefix);
            downloadImagesIfMissing(filePrefix);
        }


        if (themeStyleId == R.style.AppThemeNight) {

            String filePrefix = activity.getString(R.string.remote_image_prefix_1);
            downloadImagesIfMissing(filePrefix);
        }


        if (themeStyleId == R.style.AppThemeFlowers) {

            String filePrefix = activity.getString(R.string.remote_image_prefix_2);
            downloadImagesIfMissing(filePrefix);

        }


        applyBackground();
    }

    /**
     * Drops the image shown now and applies the theme's background again, so a theme with several
     * images shows a newly drawn one.
     */
    public void clear() {
        ((ImageView) activity.findViewById(R.id.content_image)).setImageDrawable(null);
        applyBackground();
    }
}
