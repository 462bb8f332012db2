/*
 * Shows lyric lines as cards and styles each card from its item's corrected flag and from two
 * indices held by the adapter. The caller reports a wrong pick with setIncorrectIndex, which draws
 * a red state on that card. It reports a right pick with setCorrectIndex, which plays two spark
 * animations on that card. Each of these calls resets the other index to -1. With Korean
 * romanization on, lines containing Hangul get a romanized form, either replacing the text in easy
 * mode or appended in brackets.
 */
package io.lanrilix.video.browser.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.data.LyricsDataItem;

import java.util.ArrayList;

import net.crizin.KoreanRomanizer;

public class LyricsAdapter extends ReSelectableAdapter<LyricsDataItem, LyricsAdapter.LyricsHolder> {

    public interface LyricsAdapterListener extends ReAdapter.ReOnItemClickListener<LyricsDataItem> {
    };

    private ArrayList<LyricsDataItem> items = new ArrayList<>();
    private Context context;
    /**
     * Row that shows the wrong-pick style; -1 means none, and it is reset whenever a correct index
     * is set.
     */
    private int incorrectIndex = -1;
    /**
     * Row that plays the spark animations; -1 means none, and setIncorrectIndex and setPlayMode
     * both reset it.
     */
    private int correctIndex = -1;
    /**
     * Number of auto-placed correct rows so far, which is also the target slot for the next auto
     * move in setCorrectIndex.
     */
    private int correctCount = 0;

    /**
     * Chooses the wrong-pick style: a red stroke on gray with black text when true, a red fill
     * with white text when false.
     */
    private boolean playMode = true;
    private boolean easyMode = false;

    private boolean isKoreanRomanization = false;

    public LyricsAdapter(Context context, int layoutId, ArrayList<LyricsDataItem> items, LyricsAdapterListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LyricsHolder holder, int position) {
        LyricsDataItem item = items.get(position);
        String lyrics = item.getLyrics();
        // The regex matches any Hangul consonant, vowel or syllable anywhere in the line, so lines
        // without Hangul are shown unchanged.
        if(isKoreanRomanization && lyrics.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*")) {
            String rmLyrics = "";
            try {
                // A non-empty romanization stored on the item is preferred over computing one
                // here.
                if (TextUtils.isEmpty(item.getRmLyrics())) {
                    rmLyrics = KoreanRomanizer.romanize(lyrics).toLowerCase();
                } else {
                    rmLyrics = item.getRmLyrics();
                }
            } catch (Exception e) {
                e.printStackTrace();
                rmLyrics = "";
            }

            if (easyMode) {
                lyrics = rmLyrics;
            } else {
                lyrics += " [" + rmLyrics + "]";
            }
        }
        holder.lyricsText.setText(lyrics);

        // Corrected rows are green with white text and disabled; the incorrect-index block below
        // can still override their colours.
        holder.root.setBackgroundResource(item.isCorrected() ? R.drawable.background_green_round : R.drawable.background_gray2_round);
        holder.lyricsText.setTextColor(ContextCompat.getColor(context, item.isCorrected() ? R.color.white_a100 : R.color.black_a100));
        holder.root.setEnabled(!item.isCorrected());

        if (position == incorrectIndex) {
            holder.root.setBackgroundResource(playMode ? R.drawable.background_gray2_red_stroke : R.drawable.background_red_round);
            holder.lyricsText.setTextColor(ContextCompat.getColor(context, playMode ? R.color.black_a100: R.color.white_a100));
        }
        // The else branch hides the sparks on recycled views, so only the row at correctIndex ever
        // shows them.
        if (position == correctIndex) {
            holder.sparkUpLottie.setVisibility(View.VISIBLE);
            holder.sparkDownLottie.setVisibility(View.VISIBLE);
            holder.sparkUpLottie.playAnimation();
            holder.sparkDownLottie.playAnimation();
        } else {
            holder.sparkUpLottie.setVisibility(View.GONE);
            holder.sparkDownLottie.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot and not the lyric item.
        return position;
    }

    @Override
    public LyricsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LyricsHolder holder = new LyricsHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.root = holder.fv(R.id.item_lyrics_root);
        holder.lyricsText = holder.fv(R.id.text_lyrics);
        holder.sparkUpLottie = holder.fv(R.id.lottie_spark_up);
        holder.sparkUpLottie.setVisibility(View.GONE);
        // The sparks are visible only while the animation runs and hide again when it ends.
        holder.sparkUpLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                holder.sparkUpLottie.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.sparkUpLottie.setVisibility(View.GONE);
            }
        });
        holder.sparkDownLottie = holder.fv(R.id.lottie_spark_down);
        holder.sparkDownLottie.setVisibility(View.GONE);
        holder.sparkDownLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                holder.sparkDownLottie.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                holder.sparkDownLottie.setVisibility(View.GONE);
            }
        });

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // Bounds check guards against a stale position from a click that lands after the
                // list has changed.
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemLongClick(position, items.get(position));
                    return true;
                }

                // Returning false leaves the long click unconsumed when there is no listener or
                // the position is out of range.
                return false;
            }
        });

        return holder;
    }

    public class LyricsHolder extends ReAbstractViewHolder {

        FrameLayout root;
        TextView lyricsText;
        LottieAnimationView sparkUpLottie, sparkDownLottie;
        OnItemViewClickListener addButtonClickListener, deleteButtonClickListener;

        public LyricsHolder(View itemView) {
            super(itemView);
        }
    }

    public void setKoreanRomanization(boolean koreanRomanization) {
        isKoreanRomanization = koreanRomanization;
        notifyDataSetChanged();
    }

    /**
     * Clears the correct index so the sparks stop showing once a wrong pick is shown.
     */
    public void setIncorrectIndex(int incorrectIndex) {
        this.incorrectIndex = incorrectIndex;
        this.correctIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * When correctIndex is -1, the auto counter is reset and all rows rebind. When isAuto is true,
     * a move is notified from correctIndex to slot correctCount, the field then points at that
     * slot, and the count grows. For example, count 2 and index 5 notify a move from 5 to 2, leave
     * correctIndex at 2 and raise the count to 3. Otherwise only the field is set and no notify is
     * sent here.
     */
    public void setCorrectIndex(boolean isAuto, int correctIndex) {
        this.correctIndex = correctIndex;
        this.incorrectIndex = -1;

        if (correctIndex == -1) {
            this.correctCount = 0;
            notifyDataSetChanged();
            return;
        }

        if (isAuto) {
            notifyItemMoved(correctIndex, this.correctIndex = correctCount);
            correctCount++;
        }
    }

    public int getCorrectCount() { return correctCount; }

    /**
     * Switching mode also drops any pending spark row before rebinding.
     */
    public void setPlayMode(boolean playMode) {
        this.playMode = playMode;
        this.correctIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * No rebind is done here, so the change appears only when rows are next bound.
     */
    public void setEasyMode(boolean easyMode) {
        this.easyMode = easyMode;
    }


}
