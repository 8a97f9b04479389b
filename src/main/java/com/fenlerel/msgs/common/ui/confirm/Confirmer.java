/*
 * Asks the user to confirm, either with a dialog or, when the user has earlier chosen to always
 * accept, straight away without one. Every overload ends in the five-argument String/Style
 * version, turning resource ids into strings and filling in a default Style. That method first
 * checks SharedPreferences, in a file named after this class, for the style's preference key. If
 * that key holds true it reports ok at once. Otherwise it builds an AlertDialog whose buttons
 * report ok, no or cancel, plus an optional "always" checkbox. revokeConfirmations clears every
 * remembered choice.
 */
package com.fenlerel.msgs.common.ui.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlerel.msgs.common.R;

public class Confirmer
{
    /**
     * The ConfirmedListener overloads wrap the callback so it fires only on ok. A no or cancel
     * result is dropped.
     */
    public static void confirm(Context context, String title, int message, final ConfirmedListener listener)
    {
        confirm(context, title, message, new ConfirmListener()
        {
            @Override public void onResult(ConfirmType type)
            {
                if (type == ConfirmType.ok)
                    listener.confirmed();
            }
        });
    }

    public static void confirm(Context context, String title, int message, final ConfirmListener listener)
    {
        confirm(context, title, context.getString(message), listener);
    }

    /**
     * The default Style has no preference key, so this path always shows a dialog with the two
     * default buttons.
     */
    public static void confirm(Context context, String title, String message, ConfirmListener listener)
    {
        confirm(context, title, message, new Style(), listener);
    }

    public static void confirm(Context context, String title, String message, final ConfirmedListener listener)
    {
        confirm(context, title, message, new Style(), new ConfirmListener()
        {
            @Override public void onResult(ConfirmType type)
            {
                if (type == ConfirmType.ok)
                    listener.confirmed();
            }
        });
    }

    public static void confirm(Context context, int title, int message, final ConfirmedListener listener)
    {
        confirm(context, title, message, new Style(), new ConfirmListener()
        {
            @Override public void onResult(ConfirmType type)
            {
                if (type == ConfirmType.ok)
                    listener.confirmed();
            }
        });
    }

    public static void confirm(Context context, int title, int message, Style style, ConfirmListener listener)
    {
        confirm(context, context.getString(title), context.getString(message), style, listener);
    }

    public static void confirm(final Context context, String title, String message, final Style style, final ConfirmListener listener)
    {
        // A stored "always yes" calls the listener synchronously, before this method returns.
        // Callers should not expect a dialog in that case.
        if (isPreferenceYes(context, style))
            listener.onResult(ConfirmType.ok);
        else
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent because setView attaches it to the dialog.
            View view = inflater.inflate(R.layout.layout_confirm, null);
            TextView messageView = (TextView) view.findViewById(R.id.message);
            messageView.setText(message);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle(title);
            builder.setPositiveButton(style.yes, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialogInterface, int i)
                {
                    listener.onResult(ConfirmType.ok);
                }
            });
            builder.setNegativeButton(style.no, new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialogInterface, int i)
                {
                    listener.onResult(ConfirmType.no);
                }
            });
            // A cancel value of 0 means no resource, so the neutral button is left out. The
            // default Style has 0, so it shows two buttons.
            if (style.cancel != 0)
                builder.setNeutralButton(style.cancel, new DialogInterface.OnClickListener()
                {
                    @Override public void onClick(DialogInterface dialogInterface, int i)
                    {
                        listener.onResult(ConfirmType.cancel);
                    }
                });

            // The dialog is created before the checkbox listener is attached, because that
            // listener has to dismiss it.
            final AlertDialog dialog = builder.create();

            if (style.preference != null)
            {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.hideAlways);
                checkBox.setText(style.hideAlways);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override public void onCheckedChanged(CompoundButton button, boolean b)
                    {
                        // Only checking the box acts; unchecking does nothing. The choice is saved
                        // before ok is reported, so the next confirm with the same preference key
                        // skips the dialog.
                        if (b)
                        {
                            dialog.dismiss();
                            savePreferenceYes(context, style);
                            listener.onResult(ConfirmType.ok);
                        }
                    }
                });
            }
            else
            {
                // Without a preference key there is nothing to remember, so the area holding the
                // checkbox is hidden.
                view.findViewById(R.id.hide).setVisibility(View.GONE);
            }

            dialog.show();
        }
    }

    private static void savePreferenceYes(Context context, Style style)
    {
        if (style.preference != null)
        {
            SharedPreferences preferences = context.getSharedPreferences(Confirmer.class.getName(),
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so the choice is on disk before the listener runs.
            preferences.edit().putBoolean(style.preference, true).commit();
        }
    }

    public static boolean isPreferenceYes(Context context, Style style)
    {
        // A null style counts as "not remembered", so a dialog is shown.
        return style == null ? false : isPreferenceYes(context, style.preference);
    }

    /**
     * Returns true only when the key is non-null and stored as true. A missing key, a stored false
     * or a null key all give false.
     */
    public static boolean isPreferenceYes(Context context, String preference)
    {
        if (preference != null)
        {
            SharedPreferences preferences = context.getSharedPreferences(Confirmer.class.getName(),
                    Context.MODE_PRIVATE);
            if (preferences.contains(preference))
            {
                boolean alwaysYes = preferences.getBoolean(preference, false);
                if (alwaysYes)
                    return true;
            }
        }
        return false;
    }

    public static void revokeConfirmations(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(Confirmer.class.getName(), Context.MODE_PRIVATE);
        // Clears every key in this class's preference file, so all confirmations with a preference
        // key ask again.
        preferences.edit().clear().commit();
    }

    /**
     * Options for one dialog. yes, no, cancel and hideAlways hold string resource ids. By default
     * the buttons are labelled OK and Cancel, there is no neutral button, and preference is null,
     * which means no checkbox and nothing remembered.
     */
    public static class Style
    {
        public int yes = R.string.common_ok;
        public int no = R.string.common_cancel;
        public int cancel = 0;
        public int hideAlways = 0;
        public String preference = null;

        public Style()
        {
        }

        /**
         * Sets only the three button labels. preference stays null, so this style is never
         * remembered.
         */
        public Style(int yes, int no, int cancel)
        {
            this.yes = yes;
            this.no = no;
            this.cancel = cancel;
        }

        public int getYes()
        {
            return yes;
        }

        public void setYes(int yes)
        {
            this.yes = yes;
        }

        public int getNo()
        {
            return no;
        }

        public void setNo(int no)
        {
            this.no = no;
        }

        public int getCancel()
        {
            return cancel;
        }

        public void setCancel(int cancel)
        {
            this.cancel = cancel;
        }
    }
}
