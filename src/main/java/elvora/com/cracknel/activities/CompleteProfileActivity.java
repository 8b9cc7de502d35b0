/*
 * Collects the remaining profile data for the signed-in user (gender, birth date, country, region,
 * city, postcode and an optional username) and sends it in one completeProfile request. The
 * country list and the city list are fetched from the server when their fields are tapped. The
 * region list comes from the selected country, and the pickers unlock in order: country, then
 * region, then city. The choices are kept in fields and saved across recreation. On success the
 * user returned by the server is signed in, RESULT_OK is set and the screen finishes. Failures are
 * shown in a dialog and, when the feature flag is on, logged to UXCam.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.models.Country;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.uxcam.UXCam;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompleteProfileActivity extends AbstractActivity implements
        DatePickerDialog.OnDateSetListener {

    /**
     * A birth date must be at least this many years before today. The value is the only input to
     * getMaxDateRestriction.
     */
    public static final int MIN_AGE = 18;
    public static final String DATE_PICKER_DIALOG_TAG = "DATE_PICKER_DIALOG_TAG";
    public static final String BIRTH_DATE_FORMAT = "dd.MM.yyyy";
    private static final String KEY_SELECTED_COUNTRY = "KEY_SELECTED_COUNTRY";
    private static final String KEY_SELECTED_REGION = "KEY_SELECTED_REGION";
    private EditText tvBirthday;
    private EditText etCountry;
    private EditText etCity;
    private EditText etPostCode;
    private View btnCompleteProfile;
    private View btnFemale;
    private View btnMale;
    private ViewGroup vgRegion;
    private EditText etRegion;
    private TextView genderLabel;

    private ViewGroup vgCity;
    private ViewGroup vgPostCode;
    private EditText etUsername;

    /**
     * The picked country object. The request sends its code, while the field only shows its name.
     */
    private Country selectedCountry = null;
    private String selectedRegion = null;
    private String selectedCity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);

        // Runs before the view lookups because it only reattaches this new instance as the
        // listener of a date picker that survived recreation.
        restoreDatePicker();
        btnCompleteProfile = findViewById(R.id.btnCompleteProfile);
        tvBirthday = findViewById(R.id.tvBirthday);
        etCountry = findViewById(R.id.etCountry);
        vgRegion = findViewById(R.id.vgRegion);
        etRegion = findViewById(R.id.etRegion);
        vgCity = findViewById(R.id.vgCity);
        etCity = findViewById(R.id.etCity);
        vgPostCode = findViewById(R.id.vgPostCode);
        etPostCode = findViewById(R.id.etPostCode);
        etUsername = findViewById(R.id.etUsername);
        btnMale = findViewById(R.id.btnMale);
        btnFemale = findViewById(R.id.btnFemale);
        genderLabel = findViewById(R.id.label_male_female);

        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndShowCountries();
            }
        });
        etRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegions();
            }
        });
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndShowCities();
            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMale.setSelected(false);
                btnFemale.setSelected(true);
                genderLabel.setVisibility(View.VISIBLE);
                genderLabel.setText(R.string.female);
            }
        });
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFemale.setSelected(false);
                btnMale.setSelected(true);
                genderLabel.setVisibility(View.VISIBLE);
                genderLabel.setText(R.string.male);
            }
        });
        btnCompleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is sent only when a gender is chosen, the birthday and country
                // fields are filled, and at least one of postcode or city is filled. If any check
                // fails, the click does nothing.
                if ((btnMale.isSelected() || btnFemale.isSelected()) &&
                        tvBirthday.getText().length() != 0 &&
                        etCountry.getText().length() != 0 &&
                        (etPostCode.getText().length() != 0 || etCity.getText().length() != 0)) {
                    // Male is sent as "m" and female as "w".
                    String sex = btnMale.isSelected() ? "m" : "w";
                    String birthday = tvBirthday.getText().toString();
                    String country = selectedCountry.getCode();
                    String region = etRegion.getText().toString();
                    String city = etCity.getText().toString();
                    String postCode = etPostCode.getText().toString();
                    // An empty username field is sent as null, not as an empty string.
                    String username = null;
                    if (!etUsername.getText().toString().isEmpty()) {
                        username = etUsername.getText().toString();
                    }
                    sendCompleteProfileRequest(username, sex, birthday, country, city, region, city,
                            postCode);
                }
            }
        });

        // In the cities configuration, the region and city fields stay disabled until their
        // prerequisites are picked. The postcode row is made INVISIBLE, so it keeps its layout
        // space.
        if (getResources().getBoolean(R.bool.has_cities)) {
            etRegion.setEnabled(false);
            vgRegion.setVisibility(View.VISIBLE);
            etCity.setEnabled(false);
            vgCity.setVisibility(View.VISIBLE);
            vgPostCode.setVisibility(View.INVISIBLE);
        }
        // The picked country and region outlive a recreation, as the field texts do.
        if (savedInstanceState != null) {
            selectedCountry = (Country) savedInstanceState.getSerializable(KEY_SELECTED_COUNTRY);
            selectedRegion = savedInstanceState.getString(KEY_SELECTED_REGION);
            // The OR keeps any state that onCreate has already enabled. Restoring a country
            // unlocks the region field, and restoring a region unlocks the city field.
            etRegion.setEnabled(etRegion.isEnabled() || selectedCountry != null);
            etCity.setEnabled(etCity.isEnabled() || selectedRegion != null);
        }

        User user = MyApplication.getInstance().getSignedInUser();
        if (user != null) {
            // The username row stays visible only for a signed-in user with a non-empty fbid. When
            // no user is signed in, the row is left as inflated.
            if (user.getFbid() == null || user.getFbid().isEmpty()) {
                findViewById(R.id.vgUsername).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label is hidden at the end of onCreate, after the gender listeners are set, and each
        // gender button shows it again.
        genderLabel.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_SELECTED_COUNTRY, selectedCountry);
        outState.putString(KEY_SELECTED_REGION, selectedRegion);
    }

    private void sendCompleteProfileRequest(String username, String gender, String birthDate, String country, String city, String region, String address,
            String postCode) {
        // The birthday text is parsed with the display pattern and re-formatted as year-month-day
        // for the request. For example, day.month.year text such as 05.03.1990 becomes 1990-03-05.
        Date fBirthDate = TimeFormatingTools.convertStringToDate(birthDate,
                BIRTH_DATE_FORMAT);
        String sBirthDate = TimeFormatingTools.convertToString(
                fBirthDate.getTime(), "yyyy-MM-dd");

        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        // The city value is passed in both the city and the address positions. Both coordinates
        // are sent as 0.0, and the boolean argument is true.
        RpcRequestBuilder rpc = api.completeProfile(gender, sBirthDate, country, city, region,
                address, postCode, 0.0, 0.0, true, username);
        Type responseType = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(this, responseType,
                rpc,
                new Response.Listener<GenericResponse<User>>() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        // On success the server's copy of the user replaces the signed-in user
                        // before the result is set and the screen finishes. On failure the error
                        // id is mapped to a message.
                        if (response.isSuccess()) {
                            MyApplication.getInstance().signInUser(response.getData());
                            setResult(Activity.RESULT_OK);
                            logSuccessEvent(response.getData());
                            finish();
                        } else {
                            logFailedEvent("ErrorId: " + response.getId());
                            DialogsPack.getSimpleDialog(CompleteProfileActivity.this,
                                    ErrorsFactory.getMessageByCode(CompleteProfileActivity.this,
                                            response.getId())).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logFailedEvent("Network Error: " + error.getMessage());
                    }
                }
        );
    }

    private void logSuccessEvent(User user) {
        // Analytics run only when the appsee_feature bool resource is true. Any exception from
        // UXCam is swallowed, so logging never affects the profile flow.
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", user.getUserId());
                UXCam.logEvent("complete", params);
                // After a successful completion, the session is stopped and uploaded.
                UXCam.stopSessionAndUploadData();
            } catch (Exception ignored) {
            }
        }
    }

    private void logFailedEvent(String error) {
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("error", error);
                UXCam.logEvent("complete-failed", params);
            } catch (Exception ignored) {
            }
        }
    }

    //region[Network]================================================================================

    private void downloadAndShowCountries() {
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder rpc = api.getAvailableCountries();
        Type responseType = new TypeToken<GenericResponse<Country[]>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(this, responseType,
                rpc,
                new Response.Listener<GenericResponse<Country[]>>() {
                    @Override
                    public void onResponse(GenericResponse<Country[]> response) {
                        // An unsuccessful answer carries no list: it is logged and no picker opens.
                        if (!response.isSuccess()) {
                            logFailedEvent("ErrorId: " + response.getId());
                            return;
                        }
                        // The list is built from the response array, and a tap index is looked up
                        // in this list. This relies on the names array being in the same order as
                        // the countries.
                        final List<Country> countries = new ArrayList<>(Arrays.asList(response.getData()));
                        String[] countriesNames = Country.getCountriesNames(countries);
                        DialogsPack.getListDialog(CompleteProfileActivity.this, countriesNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new country clears the postcode, region and city and enables
                                // region picking. The city picker is enabled only once a region is
                                // chosen.
                                etPostCode.setText("");
                                etPostCode.setEnabled(true);
                                etRegion.setEnabled(true);
                                etRegion.setText("");
                                selectedRegion = null;
                                etCity.setText("");
                                etCity.setEnabled(false);
                                selectedCity = null;
                                selectedCountry = countries.get(which);
                                etCountry.setText(selectedCountry.getName());
                            }
                        }).show();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logFailedEvent("Network Error: " + error.getMessage());
                    }
                }
        );

    }

    private void showRegions() {
        // The region choices are the selected country's postcode list. The picker is reachable
        // only after a country has been chosen, because the region field is enabled by that
        // choice.
        String[] regionNames = selectedCountry.getPostcodes();
        DialogsPack.getListDialog(this, regionNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a region clears any previous city and enables the city picker.
                etCity.setText("");
                etCity.setEnabled(true);
                selectedRegion = selectedCountry.getPostcodes()[which];
                etRegion.setText(selectedRegion);
            }
        }).show();
    }

    private void downloadAndShowCities() {
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        // The city request is filtered by the selected country's code and the selected region
        // name.
        RpcRequestBuilder rpc = api.getCityForCounty(selectedCountry.getCode(),
                selectedRegion);
        Type responseType = new TypeToken<GenericResponse<String[]>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(this, responseType,
                rpc,
                new Response.Listener<GenericResponse<String[]>>() {
                    @Override
                    public void onResponse(GenericResponse<String[]> response) {
                        // The tapped index is looked up in the same array that fed the dialog, so
                        // the name shown and the name stored always match.
                        final String[] cities = response.getData();
                        DialogsPack.getListDialog(CompleteProfileActivity.this, cities, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedCity = cities[which];
                                etCity.setText(selectedCity);
                            }
                        }).show();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logFailedEvent("Network Error: " + error.getMessage());
                    }
                }
        );
    }

    //endregion=======================================================================================

    //region[DatePicker]=============================================================================

    private void restoreDatePicker() {
        // The picker is a platform fragment, so it is looked up through getFragmentManager, the
        // manager used by showDatePicker.
        if (getFragmentManager().findFragmentByTag(DATE_PICKER_DIALOG_TAG) != null) {
            DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag(
                    DATE_PICKER_DIALOG_TAG);
            dpd.setOnDateSetListener(this);
        }
    }

    private void showDatePicker() {
        Calendar datePickerHeader = Calendar.getInstance();
        // The picker opens on the latest allowed date, which is also its maximum, so no date less
        // than MIN_AGE years ago can be chosen.
        datePickerHeader.setTime(getMaxDateRestriction());
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                datePickerHeader.get(Calendar.YEAR), datePickerHeader.get(Calendar.MONTH),
                datePickerHeader.get(Calendar.DAY_OF_MONTH));
        dpd.setMaxDate(datePickerHeader);
        dpd.show(getFragmentManager(), DATE_PICKER_DIALOG_TAG);
    }

    private Date getMaxDateRestriction() {
        Calendar result = Calendar.getInstance();
        // Subtracts MIN_AGE from the current year and keeps the month, day and time. For example,
        // a year Y becomes Y-18.
        result.add(Calendar.YEAR, -MIN_AGE);
        return result.getTime();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
            int dayOfMonth) {
        // The calendar starts at the current time and only the year, month and day are replaced,
        // so the time of day stays as it is now. The picker supplies the zero-based month used by
        // Calendar.MONTH.
        Calendar datePicked = Calendar.getInstance();
        datePicked.set(Calendar.YEAR, year);
        datePicked.set(Calendar.MONTH, monthOfYear);
        datePicked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        drawBirthDate(datePicked.getTime());
    }

    private void drawBirthDate(Date date) {
        tvBirthday.setText(TimeFormatingTools.convertToString(date.getTime(),
                BIRTH_DATE_FORMAT));
        // The Date is also stored as the view's tag, while the request is built from the formatted
        // text.
        tvBirthday.setTag(date);
    }

    //endregion=======================================================================================

}
