/*
 * Shows the terms-of-use menu as a list built from TermsOfUseEnum and, on a tap, opens the
 * matching page in the hosting DynamicFragmentActivity. Terms of use opens in an AGBFragment,
 * while privacy and imprint open in a StaticHtmlFragment. Each page URL is a string resource
 * formatted with the base URL saved under KEY_BASE_URL.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.enums.TermsOfUseEnum;
import elvora.com.cracknel.fragments.AGBFragment;
import elvora.com.cracknel.fragments.StaticHtmlFragment;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.viewModels.LinearItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;

public class TermsOfUseFragment extends SimpleItemsListFragment<LinearItemViewModel> {

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState ) {
        super.onRootViewCreated( savedInstanceState );
        // Rows are added only after the base class has built the root view. onItemSelected maps a
        // row position back to an enum constant by index, so the items are expected in the enum's
        // declaration order.
        addItems( TermsOfUseEnum.getItems() );
    }

    @Override
   public String getTitle() {
        return super.getTitle();
    }

    @Override
    public void onItemSelected(int position,
                               View view,
                               BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter,
                               SimpleItemViewModel.SimpleItemViewHolder holder) {


        // The row position is used directly as the constant's ordinal, so position 0 is the first
        // declared constant.
        TermsOfUseEnum termsOfUseEnum= TermsOfUseEnum.values()[position];
        // Falls back to an empty string when no base URL was saved, so the formatted URLs then
        // hold only the resource's own text.
        String savedUrl=MyApplication.getInstance().getSavedString( "KEY_BASE_URL","" );
        String url="";
        switch (termsOfUseEnum){
            case TERMS_OF_USE: {
                AGBFragment agbFragment=AGBFragment.newInstance(getString( R.string.terms_of_use_url,savedUrl ),getLastActivity().getString( R.string.terms_of_use ));
                ((DynamicFragmentActivity) getLastActivity()).drawFragment( agbFragment,"AGBFragmentTAG",true );
                // Returning here skips the shared StaticHtmlFragment step below, which only the
                // privacy and imprint cases reach.
                return;
            }
            case PRIVACY:
                url= getString( R.string.privacy_url,savedUrl );
                break;
            case IMPRINT:
                url=getString( R.string.imprint_url,savedUrl );
                break;


        }
        // The page title comes from the string resource of the enum item at the same position.
        StaticHtmlFragment fragment=StaticHtmlFragment.newInstance( url,getString( TermsOfUseEnum.getItem(position).getName()));
        ((DynamicFragmentActivity) getLastActivity()).drawFragment( fragment,"StaticHtmlFragment",true );

    }

    /**
     * This Method indicates whether the Activity should change the Title for this fragment
     *
     * @return to change the title, return true, otherwise false
     */
    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public void onActionViewClicked(int position,
                                    View view,
                                    BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter,
                                    SimpleItemViewModel.SimpleItemViewHolder holder) {

    }

    @Override
    public boolean onItemLongClicked(int position,
                                     View view,
                                     BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter,
                                     SimpleItemViewModel.SimpleItemViewHolder holder) {
        // Returns false, so long clicks are not handled here.
        return false;
    }
}
