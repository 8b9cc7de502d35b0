/*
 * Formats one coin offer into a single HTML-styled text row.
 */
package elvora.com.cracknel.viewModels;

import androidx.core.text.HtmlCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.OffersModel;

/**
 * One coin offer row: coins, cost and currency (the euro sign when the offer has none).
 */
public class OffersViewModelLinear extends SimpleItemViewModel<OffersModel> {

    public OffersViewModelLinear(OffersModel item) {
        super(item);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        // Falls back to the HTML entity for the euro sign when currency is null or empty; fromHtml
        // later turns the entity into the symbol.
        String currency = (item.getCurrency() != null && !item.getCurrency().isEmpty()) ? item.getCurrency() : "&euro;";
        String offer = viewHolder.itemView.getContext().getString(R.string.offer_string, item.getCoins(), item.getCost(), currency);
        // Legacy mode renders both the offer_string markup and the entity.
        viewHolder.getItemView().setText(HtmlCompat.fromHtml(offer, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
