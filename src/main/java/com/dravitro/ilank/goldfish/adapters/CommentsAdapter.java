/*
 * Shows Comment records in a RecyclerView and turns each comment's state into which parts of its
 * row are visible. A bind fills the number label, title, content and formatted name and time, then
 * the state decides whether the content, the reply button and editLayout show. User input leaves
 * only through the delegate: tapping topRelative reports commentClicked with false, the reply
 * button reports it with true, and sendBtnSmall reports addCommentSmallClicked with the three
 * typed strings. The adapter never changes a comment's state itself; it only draws the states it
 * is given.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.CommentsAdapterInteface;
import com.dravitro.ilank.goldfish.models.Comment;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Comment[] comments;
    private CommentsAdapterInteface delegate;

    // data is passed into the constructor
    public CommentsAdapter(Comment[] comments, CommentsAdapterInteface delegate) {

        // delegate must be non-null here, since its context builds the inflater.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.comments = comments;
        this.delegate = delegate;
    }


    // inflates the layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.comments_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment comment = comments[position];

        // Top-level comments (parentid 0) get a dot before siduri, e.g. siduri 3 shows ".3"; any
        // other parentid shows "<".
        String numberLabelString = comment.parentid == 0 ? "." + comment.siduri : "<";
        holder.numberTextView.setText(numberLabelString);
        holder.titleTextView.setText(comment.title);
        holder.contentTextView.setText(comment.content);
        holder.nameTimeTextView.setText(comment.getForrmatedTimeName());

        // Each case sets all three views because a recycled row keeps the visibility left by the
        // comment it showed before; a null state makes this switch throw a NullPointerException.
        switch (comment.state) {
            case open:
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.replyBtn.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);

                break;
            case halfOpen:
                holder.contentTextView.setVisibility(View.VISIBLE);
                // In halfOpen only a top-level comment offers replyBtn; a reply row never does.
                holder.replyBtn.setVisibility(comment.parentid == 0 ? View.VISIBLE : View.GONE);
                holder.editLayout.setVisibility(View.GONE);

                break;
            case close:
                holder.contentTextView.setVisibility(View.GONE);
                holder.replyBtn.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.GONE);

                break;
        }
    }


    // total number of cells
    @Override
    public int getItemCount() {
        return comments.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView numberTextView;
        TextView titleTextView;
        TextView contentTextView;
        TextView nameTimeTextView;

        EditText nameEditText;
        EditText titleEditText;
        EditText contentEditText;
        Button sendBtnSmall;

        ImageButton replyBtn;

        RelativeLayout editLayout;
        RelativeLayout topRelative;

        public ViewHolder(View itemView) {
            super(itemView);
            numberTextView = itemView.findViewById(R.id.numberTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            contentTextView = itemView.findViewById(R.id.contentTextView);
            nameTimeTextView = itemView.findViewById(R.id.nameTimeTextView);

            nameEditText = itemView.findViewById(R.id.nameEditText);
            titleEditText = itemView.findViewById(R.id.titleEditText);
            contentEditText = itemView.findViewById(R.id.contentEditText);

            sendBtnSmall = itemView.findViewById(R.id.sendBtnSmall);

            replyBtn = itemView.findViewById(R.id.replyBtn);

            editLayout = itemView.findViewById(R.id.editLayout);
            topRelative = itemView.findViewById(R.id.topRelative);



            sendBtnSmall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    String nameString = nameEditText.getText().toString();
                    String titleString = titleEditText.getText().toString();
                    String contentString = contentEditText.getText().toString();

                    // Name and title need at least two characters each while content may be empty;
                    // shorter input is dropped with no message, e.g. name "Al" and title "Hi"
                    // pass, name "A" does not.
                    if (nameString.length() >= 2 && titleString.length() >= 2) {

                        if (delegate != null) {
                            delegate.addCommentSmallClicked(getAdapterPosition(), nameString, titleString, contentString);
                        }
                    }
                }

            });

            contentEditText.addTextChangedListener(new TextWatcher() {

                // keeps the content to at most 5 lines
                @Override
                public void afterTextChanged(Editable s) {
                    // Once the laid-out text goes past five lines, the last character of the whole
                    // text is removed, which is not the one just typed if the cursor sits earlier
                    // in the text.
                    if (contentEditText.getLayout().getLineCount() > 5) {
                        contentEditText.getText().delete(contentEditText.getText().length() - 1, contentEditText.getText().length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            replyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (delegate != null) {
                        // true marks a reply request, set apart from the header tap below, which
                        // sends false.
                        delegate.commentClicked(getAdapterPosition(), true);
                    }
                }
            });


            topRelative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Logs the position under the tag "tagg" on each header tap.
                    Log.d("tagg", getAdapterPosition() + "");

                    if (delegate != null) {
                        delegate.commentClicked(getAdapterPosition(), false);
                    }
                    
                }
            });

        }
    }

}
