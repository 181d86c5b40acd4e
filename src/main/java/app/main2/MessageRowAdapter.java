/*
 * Renders push messages as list rows showing the message content and its formatted date.
 * createView inflates the row and attaches a MessageViewHolder as its tag. bindView reads that tag
 * back, so every view it gets must come from createView. Read and unread messages differ in text
 * appearance, icon tint, icon image and, for unread ones, an accent date color and the
 * roboto_black font.
 */
package app.main2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import no.ralmelin.android.database.PushMessage;
import persistence.PushMessageDao;
import tb.FontUtils;

import no.welvador.android.R;

public final class MessageRowAdapter extends ItemListAdapter {
    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup parent) {
        final View convertView = inflater.inflate(R.layout.view_message_row, parent, false);
        final MessageViewHolder holder = new MessageViewHolder(convertView);

        // bindView depends on this tag; without it the holder would be null and binding would
        // fail.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void bindView(final View view, final Object item) {
        final PushMessage message = (PushMessage) item;
        final Context context = view.getContext();
        final MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();

        viewHolder.title.setText(message.content);
        // The date is printed with PushMessageDao's shared formatter.
        viewHolder.date.setText(PushMessageDao.dateFormatter.print(message.date));

        // Each branch sets the text appearance first; the read style brings back the color and the
        // font that the unread branch sets afterwards, so a recycled row that was unread shows read.
        if (message.read) {
            viewHolder.title.setTextAppearance(context, R.style.Fara_TextAppearance_Message_Read);
            viewHolder.date.setTextAppearance(context, R.style.Fara_TextAppearance_Message_Read);
            // The tint goes on the icon's background, while the image resource is swapped
            // separately.
            viewHolder.icon.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.md_grey_500_primary), PorterDuff.Mode.SRC_ATOP);
            viewHolder.icon.setImageResource(R.drawable.ic_drafts_white_24dp);
        } else {
            viewHolder.title.setTextAppearance(context, R.style.Fara_TextAppearance_Message_Unread);
            viewHolder.date.setTextAppearance(context, R.style.Fara_TextAppearance_Message_Unread);
            // This comes after setTextAppearance so the accent color overrides the color the
            // unread appearance sets.
            viewHolder.date.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            viewHolder.icon.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            viewHolder.icon.setImageResource(R.drawable.ic_email_white_24dp);

            // The fonts are applied after the appearances so the appearance calls do not replace
            // them.
            FontUtils.setFont(viewHolder.date, R.font.roboto_black);
            FontUtils.setFont(viewHolder.title, R.font.roboto_black);
        }
    }

    /**
     * Holds cached views for a {@code view_message_row} list item.
     */
    public static final class MessageViewHolder {
        /**
         * The views are found by id once per inflated row and then reused on every bind.
         */
        public final TextView title;
        public final ImageView icon;
        public final TextView date;

        public MessageViewHolder(View view) {
            this.title = view.findViewById(R.id.vmr_content);
            this.date = view.findViewById(R.id.vmr_date);
            this.icon = view.findViewById(R.id.vmr_icon);
        }
    }
}
