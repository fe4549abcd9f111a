/*
 * Shows recommended apps in a RecyclerView and turns a tap on one that is not installed into a
 * download request broadcast carrying the apk url and the row position. The receiver of that
 * action answers with progress, completion and failure broadcasts. ProgressView is the bar such
 * progress can be drawn into, and every bind hides it again. Taps on installed apps do nothing.
 */
package com.taltedex.droidzou.alarmcolck.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dfdshug.sdghu.R;
import com.taltedex.droidzou.alarmcolck.entity.RecommendApp;

import java.util.List;

/** Grid of recommended apps; a click on one not installed yet asks DownloadReceiver for its apk. */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    private final Context context;
    private final List<RecommendApp> apps;

    public RecommendAdapter(Context context, List<RecommendApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, final int position) {
        final RecommendApp app = apps.get(position);
        holder.titleView.setText(app.title);
        // The state label comes from the installed flag alone: the installed string or the
        // download string.
        holder.stateView.setText(app.installed ? R.string.recommend_installed : R.string.recommend_download);
        // Each bind resets the bar to hidden, so a reused row starts without one.
        holder.progressView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.installed) {
                    return;
                }
                // The position extra lets the later progress, completion and failure broadcasts be
                // matched back to this row; the url is passed as given, and DownloadReceiver
                // refuses anything but https.
                Intent intent = new Intent("DouDouDownloadUrl.com.taltedex.alarmcolck");
                intent.putExtra("downloadUrl", app.apkUrl);
                intent.putExtra("position", position);
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView stateView;
        public ProgressView progressView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.recommend_title);
            stateView = itemView.findViewById(R.id.recommend_state);
            progressView = itemView.findViewById(R.id.recommend_progress);
        }
    }

    /** A thin horizontal bar filled to the download progress (0..1). */
    public static class ProgressView extends View {
        private final Paint paint = new Paint();
        private float progress;

        public ProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setProgress(float progress) {
            // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0; invalidate then asks for a
            // redraw.
            this.progress = Math.max(0f, Math.min(1f, progress));
            invalidate();
        }

        public float getProgress() {
            return progress;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the grey track over the full width first, then the green fill over width times
            // progress; for example 0.25 on a 400 px view fills 100 px.
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(Color.rgb(0x33, 0x99, 0x33));
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
        }
    }
}
