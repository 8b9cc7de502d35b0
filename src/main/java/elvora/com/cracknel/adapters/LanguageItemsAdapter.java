/*
 * Lists the app's languages in a RecyclerView, each row showing a flag emoji before the language
 * name and a marker on the selected language. The list and the selected language are both read
 * once in the constructor through LanguagesHelper with the application context. Binding compares
 * language codes to place the marker, and a tap passes that row's model to the listener, which
 * decides what the selection does.
 */
package elvora.com.cracknel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji.text.EmojiCompat;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.models.LanguageModel;

import java.util.List;

public class LanguageItemsAdapter extends RecyclerView.Adapter<LanguageItemsAdapter.LanguageItemViewHolder> {

    private final Context context;
    private final List<LanguageModel> languageModels;
    private final LanguageModel appLanguage;
    private final OnLanguageSelectedListener onLanguageSelectedListener;

    public LanguageItemsAdapter(Context context, OnLanguageSelectedListener onLanguageSelectedListener) {
        this.context = context;
        this.onLanguageSelectedListener = onLanguageSelectedListener;
        this.languageModels = LanguagesHelper.getLanguages(context.getApplicationContext());
        // Held for the adapter's lifetime; a new selection is reflected only once a new adapter is
        // created.
        this.appLanguage = LanguagesHelper.getSelectedLanguage(context.getApplicationContext(), false);
    }

    @NonNull
    @Override
    public LanguageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language, parent, false);

        return new LanguageItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageItemViewHolder holder, final int position) {
        final LanguageModel languageModel = languageModels.get(position);
        // Matching is by language code rather than by object, so a model whose code equals the
        // selected language's code shows the marker and every other row hides it with GONE.
        holder.ivSelectedMarker.setVisibility(
                languageModel.getLanguageCode().equals(appLanguage.getLanguageCode())
                        ? View.VISIBLE
                        : View.GONE
        );
        // EmojiCompat.get() throws IllegalStateException unless EmojiCompat was initialized before
        // binding; the flag text and the name are joined with one space.
        holder.tvLanguageName.setText(
                EmojiCompat.get().process(
                        String.format("%s %s", languageModel.getFlagUnicode(), languageModel.getName())
                )
        );
        // The listener is set again on every bind, so a recycled row reports the model bound to it
        // now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLanguageSelectedListener.onLanguageSelected(languageModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageModels.size();
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(LanguageModel languageModel);
    }

    /**
     * Looks up the marker and name views once per inflated row so binding can reuse them.
     */
    static class LanguageItemViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivSelectedMarker;
        final TextView tvLanguageName;

        public LanguageItemViewHolder(View view) {
            super(view);
            tvLanguageName = view.findViewById(R.id.tvLanguageName);
            ivSelectedMarker = view.findViewById(R.id.ivSelectedMarker);
        }
    }
}
