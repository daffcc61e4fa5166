/*
 * Binds a list of seller comments into a RecyclerView, one seller_comment_item row per entry.
 * onCreateViewHolder inflates a row, and the holder's constructor looks up its text views and
 * fills the three fixed labels with localized strings once. onBindViewHolder then writes one
 * comment's title, author, rating, date and text into the holder for that position. The list is
 * kept by reference, so its size at each call sets the row count.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.seller.Comments;

import java.util.List;

public final class CommentsAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Must be non-null before the adapter is first asked for its count; getItemCount and
     * onBindViewHolder read it with no null check.
     */
    private List<Comments> comments = null;

    public CommentsAdapter(Context applicationContext, Context context, List<Comments> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder instances.
        final CommentViewHolder viewHolder = (CommentViewHolder) holder;
        final Comments item = comments.get(position);
        viewHolder.titleText.setText(item.getTitle());
        viewHolder.commentedByText.setText(item.getCommented_by());
        // The rating is shown as at most its first three characters: "4.666" becomes "4.6", while
        // "5" or "4.5" pass through unchanged. It assumes getRating returns a non-null string.
        if (item.getRating().length() > 3) {
            viewHolder.ratingText.setText(item.getRating().substring(0, 3));
        } else {
            viewHolder.ratingText.setText(item.getRating());
        }
        viewHolder.dateText.setText(item.getComment_date());
        viewHolder.commentText.setText(item.getText());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.seller_comment_item, parent, false);
        return new CommentViewHolder(view);

    }

    /**
     * Inner rather than static so it can read the adapter's context for the localized labels.
     */
    public final class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView commentedByText;
        TextView ratingText;
        TextView dateText;
        TextView commentText;
        private TextView titleLabel;
        private TextView commentedByLabel;
        private TextView dateLabel;

        public CommentViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.textViewCommentTextTitle);
            commentedByText = (TextView) view.findViewById(R.id.textViewCommentBy);
            ratingText = (TextView) view.findViewById(R.id.textViewCommenterRatingNumber);
            dateText = (TextView) view.findViewById(R.id.textViewCommentDate);
            commentText = (TextView) view.findViewById(R.id.textViewCommentText);

            titleLabel = (TextView) view.findViewById(R.id.textViewCommentTitle);
            commentedByLabel = (TextView) view.findViewById(R.id.textViewCommentByTitle);
            dateLabel = (TextView) view.findViewById(R.id.textViewCommentDateTitle);

            // The labels are the same for every comment, so they are set once per holder here, not
            // on every bind.
            titleLabel.setText(CommonMethods.getLocalizedString(context.getApplicationContext(), R.string.app_text_seller_comment));
            commentedByLabel.setText(CommonMethods.getLocalizedString(context.getApplicationContext(), R.string.app_text_commented_by));
            dateLabel.setText(CommonMethods.getLocalizedString(context.getApplicationContext(), R.string.app_text_posted_on));
        }

        @Override
        public void onClick(View view) {

        }
    }
}
