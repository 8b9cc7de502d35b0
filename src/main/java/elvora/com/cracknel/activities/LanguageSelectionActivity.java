/*
 * Lists the available languages with dividers between rows. When one is picked, it applies the
 * language through LanguagesHelper and finishes with RESULT_OK.
 */
package elvora.com.cracknel.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.LanguageItemsAdapter;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.models.LanguageModel;

public class LanguageSelectionActivity extends AbstractActivity
        implements LanguageItemsAdapter.OnLanguageSelectedListener {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the application context and this activity as its selection listener.
        recyclerView.setAdapter(new LanguageItemsAdapter(getApplicationContext(), this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void onLanguageSelected(LanguageModel languageModel) {
        // RESULT_OK is sent with no data, so the caller only learns that a language was chosen,
        // not which one.
        LanguagesHelper.changeLanguage(getApplicationContext(), languageModel);
        setResult(RESULT_OK);
        finish();
    }
}
