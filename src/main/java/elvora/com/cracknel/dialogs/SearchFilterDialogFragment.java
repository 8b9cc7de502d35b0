/*
 * Lets the user set profile search filters in a full-width dialog pinned to the top of the screen:
 * target gender, online-only or all, username, country, postcode and age range. Fields start from
 * the shared SearchProfileDataRetriever instance. The country list arrives later from the server,
 * and at that point the saved region is resolved against it. The country view shows the name while
 * its tag holds the code that the search sends. Pressing search builds a new retriever from the
 * views' state, hands it to the target SearchResultFragment, refreshes that fragment and closes
 * the dialog.
 */
package elvora.com.cracknel.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.main.search.SearchResultFragment;
import elvora.com.cracknel.models.Country;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SearchFilterDialogFragment extends DialogFragment implements OnRangeChangedListener {

    private View ivClose;
    private View ivSearch;
    /**
     * Set by newInstance, which also makes it the target fragment, so that a recreated dialog
     * finds it again. The fragment must be created through newInstance.
     */
    private SearchResultFragment searchFragment;

    private TextView tvSearchTargetMen;
    private TextView tvSearchTargetWomen;
    private TextView tvSearchTargetBoth;

    private TextView tvSearchAll;
    private TextView tvSearchOnline;

    private ViewGroup vgSearchTarget;
    private ViewGroup vgSearchType;

    private EditText etUsername;
    private TextView etCountry;
    private TextView etZipCode;

    private TextView tvAgeRangeState;
    private RangeSeekBar ageRangeBar;

    /**
     * Country whose postcodes the postcode picker offers; it is null until the country list has
     * loaded and a name matched, which keeps that picker inactive.
     */
    private Country selectedCountry;
    /**
     * countries and countryNames share indexes, so the picker's clicked position selects from
     * both.
     */
    private ArrayList<Country> countries;
    private String[] countryNames;
    /**
     * Last values reported by onRangeChanged and sent with the search; these initial values stand
     * only until the bar reports.
     */
    private int selectedMinAge = SearchProfileDataRetriever.DEFAULT_AGE_FROM;
    private int selectedMaxAge = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SearchProfileDataRetriever dataRetriever = SearchProfileDataRetriever.getInstance();
        searchFragment = (SearchResultFragment) getTargetFragment();
        ivClose = view.findViewById(R.id.ivClose);
        ivSearch = view.findViewById(R.id.ivSearch);
        tvSearchTargetMen = view.findViewById(R.id.tvSearchTargetMen);
        tvSearchTargetWomen = view.findViewById(R.id.tvSearchTargetWomen);
        tvSearchTargetBoth = view.findViewById(R.id.tvSearchTargetBoth);
        tvSearchAll = view.findViewById(R.id.tvSearchAll);
        tvSearchOnline = view.findViewById(R.id.tvSearchOnline);

        vgSearchTarget = view.findViewById(R.id.vgSearchTarget);
        vgSearchType = view.findViewById(R.id.vgSearchType);
        etCountry = view.findViewById(R.id.etCountry);
        etZipCode = view.findViewById(R.id.etPostCode);
        etUsername = view.findViewById(R.id.etUsername);

        // Prefill from the saved search; the tag holds the country code and is what the search
        // reads, while the text is only the shown name.
        etCountry.setText(dataRetriever.getCountryName());
        etCountry.setTag(dataRetriever.getCountry());
        etZipCode.setText(dataRetriever.getPostcode());

        tvSearchTargetMen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSearchTarget(tvSearchTargetMen);
            }
        });
        tvSearchTargetWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSearchTarget(tvSearchTargetWomen);
            }
        });
        tvSearchTargetBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSearchTarget(tvSearchTargetBoth);
            }
        });
        tvSearchOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSearchType(tvSearchOnline);
            }
        });
        tvSearchAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSearchType(tvSearchAll);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });


        tvAgeRangeState = view.findViewById(R.id.tvAgeRangeState);
        ageRangeBar = view.findViewById(R.id.ageRangeBar);
        ageRangeBar.setOnRangeChangedListener(this);
        // Starts the bar at the saved age range; onRangeChanged keeps selectedMinAge and
        // selectedMaxAge in step with the bar.
        ageRangeBar.setValue(dataRetriever.getAgeFrom(), dataRetriever.getAgeTo());

        // Only the three listed genders preselect a view; for any other value no target view is
        // selected.
        switch (UserCompat.getGender(dataRetriever.getGender())) {
            case MALE:
                selectSearchTarget(tvSearchTargetMen);
                break;
            case FEMALE:
                selectSearchTarget(tvSearchTargetWomen);
                break;
            case BOTH:
                selectSearchTarget(tvSearchTargetBoth);
                break;
        }
        // The search type starts at all; isOnline is read later from tvSearchOnline's selected
        // state.
        tvSearchAll.setSelected(true);

        // Asynchronous; until it answers, countryNames and selectedCountry are null and both
        // region pickers ignore clicks.
        loadCountries();

        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countryNames != null && countryNames.length != 0) {
                    DialogsPack.getListDialog(getContext(), countryNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            selectedCountry = countries.get(which);
                            etCountry.setText(countryNames[which]);
                            etCountry.setTag(selectedCountry.getCode());
                            // The previous postcode belonged to the old country, so it is cleared.
                            etZipCode.setText("");
                        }
                    }).show();
                }
            }
        });

        etZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Postcodes come from the selected country, so without one no list opens.
                if (selectedCountry != null) {
                    final String[] postCodes = selectedCountry.getPostcodes();
                    DialogsPack.getListDialog(getContext(), postCodes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etZipCode.setText(postCodes[which]);
                        }
                    }).show();
                }
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = etUsername.getText().toString();
                // The country code comes from the tag, not the shown text.
                String country = (String) etCountry.getTag();
                String postcode = etZipCode.getText().toString();
                boolean isOnline = tvSearchOnline.isSelected();
                String gender;
                // Men and women are checked first; anything else, including no selection, sends
                // BOTH.
                if (tvSearchTargetMen.isSelected()) {
                    gender = Gender.MALE.label.getLabel();
                } else if (tvSearchTargetWomen.isSelected()){
                    gender = Gender.FEMALE.label.getLabel();
                } else {
                    gender = Gender.BOTH.label.getLabel();
                }

                SearchProfileDataRetriever dataRetriever = SearchProfileDataRetriever.getBuilder()
                        .setUserName(userName)
                        .setAgeFrom(selectedMinAge)
                        .setAgeTo(selectedMaxAge)
                        .setCountry(country)
                        .setGender(gender)
                        .setOnline(isOnline)
                        .setPostcode(postcode)
                        .build();

                // The new retriever replaces the fragment's previous one before the refresh, so
                // the refresh runs with these filters.
                searchFragment.setDataRetriever(dataRetriever);
                searchFragment.refresh();
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Unselects every child of vgSearchType, then selects the clicked view, which gives
     * radio-button behaviour to the search type.
     */
    private void selectSearchType(View clickedView) {
        for (int i = 0; i < vgSearchType.getChildCount(); i++) {
            View view = vgSearchType.getChildAt(i);
            view.setSelected(false);
        }

        clickedView.setSelected(true);
    }

    private void loadCountries() {
        RpcRequestBuilder builder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getSearchCountries();
        // The anonymous TypeToken subclass keeps the full GenericResponse<Country[]> type, so Gson
        // can parse the nested array.
        Type type = new TypeToken<GenericResponse<Country[]>>() {}.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getContext(), type, builder, new Response.Listener<GenericResponse<Country[]>>() {
            @Override
            public void onResponse(GenericResponse<Country[]> response) {
                // A reply flagged unsuccessful leaves everything unchanged, as does a network
                // error, so the region pickers stay inactive.
                if (response.isSuccess()) {
                    //noinspection ConstantConditions
                    countries = new ArrayList<>(Arrays.asList(response.getData()));
                    countryNames = Country.getCountriesNames(countries);
                    // initSavedRegionData writes the resolved country name into etCountry first,
                    // so the lookup that follows matches against that name.
                    initSavedRegionData();
                    selectedCountry = getSelectedCountryByName(etCountry.getText().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Linear search on exact name equality that returns the first match, or null; countries must
     * already be loaded.
     */
    private Country getSelectedCountryByName(String name) {
        for(Country country : countries){
            if (country.getName().equals(name)){
                return country;
            }
        }
        return null;
    }

    /**
     * Country priority is the retriever's saved code, then the signed-in user's country, then
     * Country.GERMANY. The postcode falls back to the user's only when the saved one is null. An
     * empty saved postcode is kept.
     */
    private void initSavedRegionData() {
        User signedInUser = MyApplication.getInstance().getSignedInUser();

        Country country = Country.findCountryByCode(SearchProfileDataRetriever.getInstance().getCountry(), countries);
        String postcode = SearchProfileDataRetriever.getInstance().getPostcode();

        //fall back to the signed in user's country, then to Germany
        if (country == null) {
            country = Country.findCountryByCode("" + signedInUser.getCountry(), countries);
            if (country == null) {
                country = Country.GERMANY;
            }
        }

        String countryName = country.getName();
        if (postcode == null) {
            postcode = "" + signedInUser.getPostcode();
        }

        etCountry.setText(countryName);
        // The tag follows the shown country, as the picker keeps it.
        etCountry.setTag(country.getCode());
        etZipCode.setText(postcode);
    }

    /**
     * Same radio behaviour as selectSearchType, for the gender target group.
     */
    private void selectSearchTarget(View clickedView) {
        for (int i = 0; i < vgSearchTarget.getChildCount(); i++) {
            View view = vgSearchTarget.getChildAt(i);
            view.setSelected(false);
        }

        clickedView.setSelected(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window content is set, which is why it is done here
        // while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window size, animation and top gravity are applied each time the dialog resumes, when
        // its window exists.
        setupDialogWindow(getDialog().getWindow());
    }

    private void setupDialogWindow(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.NotificationDialogStyle);
        window.setGravity(Gravity.TOP);
    }

    public static SearchFilterDialogFragment newInstance(SearchResultFragment searchFragment) {
        // The arguments bundle stays empty; all state comes from the shared retriever and the
        // target fragment.
        Bundle args = new Bundle();
        SearchFilterDialogFragment fragment = new SearchFilterDialogFragment();
        fragment.setSearchFragment(searchFragment);
        fragment.setArguments(args);
        return fragment;
    }

    private void setSearchFragment(SearchResultFragment searchFragment) {
        this.searchFragment = searchFragment;
        setTargetFragment(searchFragment, 0);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
        // Float values are truncated; for example, 24.9 to 40.6 gives 24 and 40 and the label
        // 24-40, formatted with the default locale.
        selectedMinAge = (int) min;
        selectedMaxAge =(int) max;
        tvAgeRangeState.setText(String.format(Locale.getDefault(), "%d-%d", selectedMinAge, selectedMaxAge));
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }
}
