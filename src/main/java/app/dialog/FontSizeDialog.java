/*
 * Lets the user pick a reading text size on a seek bar with eleven steps, shows a live preview and
 * saves the choice to the preferences from AppHelper. Two keys are written together: "fontSize"
 * holds the bar position and "fontSizeModal" holds the pixel size derived from it. Changes go into
 * one Editor created per show call and are applied only when OK is pressed, so cancel and close
 * leave storage untouched. On OK the calling activity's class is started again with the reading
 * position as extras, unless daily is 7.
 */
package app.dialog;

import app.selvera.AppHelper;

import jalrevio.offline.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public enum FontSizeDialog {

    INSTANCE;

    private Dialog dialog;
    private float fontScale;

    /**
     * Dismisses and clears the field; nothing staged in the editor is applied here.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * The context must be an AppCompatActivity, and its own class is the one started again on OK.
     * verseNumber, book, chapter, chapterCount, bookName and daily are passed only as extras of
     * that restart.
     */
    public void show(final Context context, final int verseNumber, final int book, final int chapter, final int chapterCount, final String bookName, final int daily) {

        final AppCompatActivity activity = (AppCompatActivity) context;
        final SharedPreferences preferences = AppHelper.INSTANCE.getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();

        dialog = new Dialog(context, R.style.vmembaptAbraha);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        FrameLayout rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.bernub_usungan, null);

        // This is 2000 divided by the scaled density and truncated: at scaledDensity 2.0 it is
        // 1000 px.
        int minimumHeight = (int) (2000 / context.getResources().getDisplayMetrics().scaledDensity);
        rootView.setMinimumHeight(minimumHeight);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ;
            }
        });

        final SeekBar fontSizeBar = rootView.findViewById(R.id.mfaedahDitahi);

        // Both reads fall back to the pixel value of the same dimension resource, truncated to
        // int.
        int sizeModal = preferences.getInt("fontSizeModal", (int) context.getResources().getDimension(R.dimen.vjikalSegala)); // Real Size
        int size = preferences.getInt("fontSize", (int) context.getResources().getDimension(R.dimen.vjikalSegala)); // Progress Seek bar
        fontScale = AppHelper.INSTANCE.getFontScale(context);
        // Scales above 1.0 count as 1.0, so 2.0 and 1.15 become 1.0, while scales up to 1.0 are
        // used as they are. The steps' sizes already grow, so a larger scale never shrinks them.
        if (fontScale > 1.0) fontScale = 1.0f;

        // A saved pixel size equal to the default dimension counts as not yet chosen, so the
        // preview uses step 0's size and the bar starts at 0. For example, at fontScale 0.9 the
        // preview gets (int)(40 * 0.9) = 36 px. Otherwise the bar takes the saved position and the
        // preview the saved pixel size.
        if (sizeModal == (int) context.getResources().getDimension(R.dimen.vjikalSegala)) {
            sizeModal = (int) (40 * fontScale);
            fontSizeBar.setProgress(0);
        } else {
            fontSizeBar.setProgress(size);
        }

        final TextView previewText = rootView.findViewById(R.id.cmnedMenyebu);

        // COMPLEX_UNIT_PX applies the value as raw pixels, so fontScale is the only scaling added
        // to the step sizes.
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeModal);

        final TextView ok = rootView.findViewById(R.id.ok);
        final TextView cancel = rootView.findViewById(R.id.cancel);
        final ImageView closeButton = rootView.findViewById(R.id.hkebiasBerkema);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(rootView);

        if (!activity.isFinishing()) {
            dialog.show();
        }

        // The listener is added after the initial setProgress, so setting up the bar writes
        // nothing to the editor. Every later change writes, whether it comes from the user or not.
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {

                // Each position from 0 to 10 maps to a base size multiplied by fontScale and
                // truncated. For example, position 3 gives (int)(62 * 0.9) = 55 px at fontScale
                // 0.9, and 62 px at 1.0.
                int fontSize = 0;
                switch (position) {
                    case 0: {
                        fontSize = (int) (40 * fontScale);
                        break;
                    }
                    case 1: {
                        fontSize = (int) (45 * fontScale);
                        break;
                    }
                    case 2: {
                        fontSize = (int) (52 * fontScale);
                        break;
                    }
                    case 3: {
                        fontSize = (int) (62 * fontScale);
                        break;
                    }
                    case 4: {
                        fontSize = (int) (70 * fontScale);
                        break;
                    }
                    case 5: {
                        fontSize = (int) (75 * fontScale);
                        break;
                    }
                    case 6: {
                        fontSize = (int) (85 * fontScale);
                        break;
                    }
                    case 7: {
                        fontSize = (int) (95 * fontScale);
                        break;
                    }
                    case 8: {
                        fontSize = (int) (105 * fontScale);
                        break;
                    }
                    case 9: {
                        fontSize = (int) (115 * fontScale);
                        break;
                    }
                    case 10: {
                        fontSize = (int) (125 * fontScale);
                        break;
                    }
                }
                // Position and pixel size are staged in the same editor, so both reach storage
                // together through the single apply in the OK handler.
                editor.putInt("fontSize", position);
                editor.putInt("fontSizeModal", fontSize);
                previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes every position and size staged since the dialog opened, in memory
                // at once and to disk in the background.
                editor.apply();

                // For any daily value other than 7, the current activity class is started again
                // with the same extras and the given transition animations. With 7, the
                // preferences are saved and the dialog just closes.
                if (daily != 7) {
                    Intent i = new Intent(context, context.getClass());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("Ver", verseNumber);
                    i.putExtra("Book", book);
                    i.putExtra("Chap", chapter);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    i.putExtra("Daily", daily);
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.keadaa_bukank, R.anim.membuat_merugik);
                }
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without apply, so the staged changes are dropped; the next show call
                // creates a new editor.
                dismiss();
            }
        });
    }
}
