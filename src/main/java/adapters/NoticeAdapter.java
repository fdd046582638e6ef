/*
 * Displays NoticeModel entries in item_notice rows with title, text and date, and handles no
 * clicks. Each holder looks up its three views once, and binding reads the notice at that position
 * from the caller's list, which is held by reference.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.NoticeModel;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    private final List<NoticeModel> notices;

    public NoticeAdapter(List<NoticeModel> notices) {
        this.notices = notices;
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        // All three fields are set on every bind, so a recycled row never keeps text from the
        // notice it showed before.
        NoticeModel noticeModel = notices.get(position);
        holder.title.setText(noticeModel.getNotice_title());
        holder.text.setText(noticeModel.getNotice_text());
        holder.date.setText(noticeModel.getNotice_date());
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView text;
        TextView date;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView_notice_title);
            text = itemView.findViewById(R.id.textView_notice_text);
            date = itemView.findViewById(R.id.textView_notice_date);
        }
    }
}
