package com.telbevio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevio.sdk.AuthService;
import com.telbevio.sdk.Auth;
import com.telbevio.sdk.AvatarConfirmCallback;
import com.telbevio.sdk.AvatarUploadCallback;
import com.telbevio.sdk.BirthDate;
import com.telbevio.sdk.BitmapUtils;
import com.telbevio.sdk.CityClickListener;
import com.telbevio.sdk.City;
import com.telbevio.sdk.Country;
import com.telbevio.sdk.CountryClickListener;
import com.telbevio.sdk.DataProvider;
import com.telbevio.sdk.DateFormatter;
import com.telbevio.sdk.DobClickListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.FemaleCheckListener;
import com.telbevio.sdk.ItemList;
import com.telbevio.sdk.Language;
import com.telbevio.sdk.LanguageClickListener;
import com.telbevio.sdk.LocaleSettings;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MaleCheckListener;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.NameCompleteListener;
import com.telbevio.sdk.PersonalCheckedListener;
import com.telbevio.sdk.PersonalDataCallback;
import com.telbevio.sdk.PersonalNameWatcher;
import com.telbevio.sdk.PersonalProfileListener;
import com.telbevio.sdk.PersonalUserCallback;
import com.telbevio.sdk.ProfileSaveCallback;
import com.telbevio.sdk.ProfileUpdateRequest;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SurnameCompleteListener;
import com.telbevio.sdk.ui.EditSwitcher;
import com.telbevio.sdk.ui.NotifiedTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for viewing and editing the user's profile.
 */
public class PersonalActivity extends AbstractActivity {

	/**
	 * Cast an activity as context.
	 * 
	 * @param activity
	 *            Input activity.
	 * @return Casted activity.
	 */
	public static Context asContext(final PersonalActivity activity) {
		// Returns the same activity instance, typed as Context.
		return activity;
	}

	/**
	 * Set the country list of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @param countries
	 *            Country list.
	 */
	public static void setCountries(final PersonalActivity activity,
			final ItemList countries) {
		activity.countries = countries;
	}

	/**
	 * Get the country list of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return Country list.
	 */
	public static ItemList getCountries(final PersonalActivity activity) {
		return activity.countries;
	}

	/**
	 * Get the profile of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return Profile data provider.
	 */
	public static DataProvider getProfile(final PersonalActivity activity) {
		return activity.profile;
	}

	/**
	 * Get the language view of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return Language view.
	 */
	public static TextView getLanguageView(final PersonalActivity activity) {
		return activity.languageView;
	}

	/**
	 * Get the country view of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return Country view.
	 */
	public static NotifiedTextView getCountryView(
			final PersonalActivity activity) {
		return activity.countryView;
	}

	/**
	 * Get the city view of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return City view.
	 */
	public static NotifiedTextView getCityView(
			final PersonalActivity activity) {
		return activity.cityView;
	}

	/**
	 * Get the date of birth view of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return Date of birth view.
	 */
	public static TextView getDobView(final PersonalActivity activity) {
		return activity.dobView;
	}

	/**
	 * Get the language list of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @return Language list.
	 */
	public static ItemList getLanguages(final PersonalActivity activity) {
		return activity.languages;
	}

	/**
	 * Set the language list of an activity.
	 * 
	 * @param activity
	 *            Activity object.
	 * @param languages
	 *            Language list.
	 */
	public static void setLanguages(final PersonalActivity activity,
			final ItemList languages) {
		activity.languages = languages;
	}

	private EditSwitcher nickSwitcher;
	private EditSwitcher nameSwitcher;
	private EditSwitcher surnameSwitcher;
	private TextView languageView;
	private TextView mailView;
	private NotifiedTextView countryView;
	private NotifiedTextView cityView;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	private TextView dobView;
	private CheckBox notifyCheckBox;

	/* Data */

	private DataProvider profile;
	/**
	 * Typed here, but setCountries and setLanguages accept a raw ItemList, so element types are
	 * not checked on assignment.
	 */
	private ItemList<Country> countries;
	private ItemList<Language> languages;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getLayoutId() {
		return ResourceHelper.getResourceId(this, "layout",
				"personal");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Launched with a "profile" extra, the screen submits at once. submitProfile dereferences
		// profile, so profile must be set before this point.
		if (intent != null && intent.hasExtra("profile")) {
			submitProfile();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("profile", profile);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initData() {
		// Always passes null, so here the profile can only come from the intent's "profile" extra.
		loadProfile(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void loadProfile(final Bundle savedInstanceState) {
		Bundle bundle = savedInstanceState;

		// Saved state takes precedence over the intent. If neither supplies a bundle, profile
		// keeps its current value.
		if (savedInstanceState == null) {
			Intent intent = getIntent();

			if (intent != null && intent.hasExtra("profile")) {
				bundle = intent.getExtras();
			}
		}

		if (bundle != null) {
			profile = (DataProvider) bundle.getSerializable("profile");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(
				ResourceHelper.getResourceId(this, "menu",
						"personal_menu"), menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed = false;

		if (item.getItemId() == ResourceHelper.getResourceId(this, "id",
				"mainMenuSave")) {
			submitProfile();
			consumed = true;
		}

		else if (item.getItemId() == ResourceHelper.getResourceId(
				this, "id", "mainMenuLogout")) {
			Auth.logout();
			Intent main = new Intent(getApplicationContext(),
					TelbeVioActivity.class);
			// CLEAR_TOP brings an existing TelbeVioActivity to the front and removes the
			// activities above it.
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			consumed = true;
		}

		else if (item.getItemId() == ResourceHelper.getResourceId(
				this, "id", "mainMenuChooseAvater")) {
			Intent wallpaperIntent = new Intent(Intent.ACTION_PICK);
			wallpaperIntent.setType("image/*");
			// Request code 1124 must match the check in onActivityResult.
			startActivityForResult(wallpaperIntent, 1124);
			consumed = true;
		}

		return consumed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void bindViews() {
		super.bindViews();

		nickSwitcher = (EditSwitcher) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalNick"));
		nameSwitcher = (EditSwitcher) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalName"));
		surnameSwitcher = (EditSwitcher) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalSurname"));
		languageView = (TextView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalLanguage"));
		mailView = (TextView) findViewById(
				ResourceHelper.getResourceId(this, "id", "personalMail"));
		countryView = (NotifiedTextView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalCountry"));
		cityView = (NotifiedTextView) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalCity"));
		maleButton = (RadioButton) findViewById(
				ResourceHelper.getResourceId(this, "id", "personalSexM"));
		femaleButton = (RadioButton) findViewById(
				ResourceHelper.getResourceId(this, "id", "personalSexW"));
		dobView = (TextView) findViewById(
				ResourceHelper.getResourceId(this, "id", "personalDob"));
		notifyCheckBox = (CheckBox) findViewById(
				ResourceHelper.getResourceId(this, "id",
						"personalNotify"));

		menuController.setMenuType(LoginState.NON_LOGINED,
				MenuMode.PERSONAL);
	}

	/**
	 * Attach listeners to UI controls.
	 */
	@Override
	protected final void attachListeners() {
		super.attachListeners();

		nickSwitcher.setOnCompleteListener(new PersonalNameWatcher(this));
		nameSwitcher.setOnCompleteListener(new NameCompleteListener(this));
		surnameSwitcher.setOnCompleteListener(new SurnameCompleteListener(
				this));

		languageView.setOnClickListener(new LanguageClickListener(this));
		countryView.setOnClickListener(new CountryClickListener(this));
		cityView.setOnClickListener(new CityClickListener(this));

		maleButton.setOnCheckedChangeListener(new MaleCheckListener(this));
		femaleButton
				.setOnCheckedChangeListener(new FemaleCheckListener(this));

		dobView.setOnClickListener(new DobClickListener(this));

		notifyCheckBox.setOnCheckedChangeListener(new PersonalCheckedListener(
				this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void initContent() {
		// An empty DataProvider stands in while the profile request runs, so later reads of
		// profile are non-null.
		if (profile == null) {
			profile = new DataProvider();
			AuthService.getInstance().requestProfile(
					new PersonalProfileListener(this));
		} else {
			showProfile(profile);
		}
	}

	/**
	 * Show the given profile.
	 * 
	 * @param data
	 *            Profile data provider.
	 */
	public final void showProfile(final DataProvider data) {
		Auth.loadData(getApplicationContext(),
				new PersonalDataCallback(this, data));
		Auth.loadUser(getApplicationContext(),
				new PersonalUserCallback(this));

		nickSwitcher.setText(data.getNick());
		nameSwitcher.setText(data.getName());
		surnameSwitcher.setText(data.getSurname());
		mailView.setText(data.getMail());

		// Sex is coded as 1 for male and 0 for female. Any other value clears both buttons.
		final int male = 1;
		final int female = 0;

		int sex = data.getSex();

		if (sex == male) {
			maleButton.setChecked(true);
		} else if (sex == female) {
			femaleButton.setChecked(true);
		} else {
			maleButton.setChecked(false);
			femaleButton.setChecked(false);
		}
		// A missing birth date leaves whatever text dobView already shows.
		if (data.getBirthDate() != null) {
			// The birth date is held as epoch milliseconds.
			Date d = new Date(data.getBirthDate().longValue());
			dobView.setText(DateFormatter.format(d));
		}

		notifyCheckBox.setChecked(data.isNotify());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void refreshData() {
		super.refreshData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Anything other than RESULT_OK, including a cancelled pick, does nothing. A pick without
		// a URI shows no confirmation either.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1124) {
				Uri uri = data.getData();
				if (uri != null) {
					ResourceHelper.showConfirmation(this,
							ResourceHelper.getString(this,
									"confirmation_title"),
							ResourceHelper.getString(this,
									"confirmation_avatar"),
							new AvatarConfirmCallback(this, uri));
				}
			}
		}
	}

	/**
	 * Decode avatar from an URI, sampled to fit 110x110.
	 * 
	 * @param activity
	 *            Activity object.
	 * @param uri
	 *            Image URI.
	 * @param boundX
	 *            Unused; the fixed avatar size applies.
	 * @param boundY
	 *            Unused; the fixed avatar size applies.
	 * @return Decoded image.
	 * @throws FileNotFoundException
	 *             If file not found.
	 */
	public static Bitmap decodeAvatar(final PersonalActivity activity,
			final Uri uri, final int boundX, final int boundY)
			throws FileNotFoundException {
		// Throws FileNotFoundException when the URI cannot be opened for reading.
		AssetFileDescriptor fd = activity.getContentResolver()
				.openAssetFileDescriptor(uri, "r");

		try {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, which are used to choose the sample
		// size.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,
				options);
		int avatarWidth = 110;
		int avatarHeight = 110;
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
				avatarWidth, avatarHeight);
		// This must go back to false, or the second decode returns no bitmap.
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(
				fd.getFileDescriptor(), null, options);
		return bitmap;
		} finally {
			try {
				fd.close();
			} catch (IOException e) {
				// Nothing more can be done if closing fails.
			}
		}
	}

	/**
	 * Send the updated profile.
	 */
	private void submitProfile() {
		ProfileUpdateRequest updateRequest = new ProfileUpdateRequest();

		// The language comes from LocaleSettings, not from the profile's language index.
		updateRequest.setLanguageId(LocaleSettings.getInstance()
				.getLanguageId());

		updateRequest.setNick(profile.getNick());
		updateRequest.setName(profile.getName());
		updateRequest.setSurname(profile.getSurname());
		updateRequest.setCountryId(profile.getCountryId());
		updateRequest.setCityId(profile.getCityId());
		updateRequest.setSex(profile.getSex());

		// Uses the default time zone. Calendar.MONTH is zero-based, so March yields 2 and is sent
		// as 3.
		Calendar calendar = Calendar.getInstance();
		Long birthDay = profile.getBirthDate();

		// Without a birth date, no birth date is set on the request.
		if (birthDay != null) {
			calendar.setTimeInMillis(birthDay);
			updateRequest.setBirthDate(new BirthDate(calendar
					.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH) + 1, calendar
					.get(Calendar.DAY_OF_MONTH)));
		}
		updateRequest.setNotify(profile.isNotify());

		updateRequest.setCallback(new ProfileSaveCallback(this));
		EventBus.getInstance().post(updateRequest);
	}

	/**
	 * Select the country with the given ID.
	 * 
	 * @param selectedId
	 *            ID
	 */
	public static void selectCountry(final PersonalActivity activity,
			final int selectedId) {
		// Linear search that stops at the first matching ID. If nothing matches, the view and the
		// country index are left unchanged.
		for (int i = 0; i < activity.countries.size(); i++) {
			if (activity.countries.get(i).getId() == selectedId) {
				activity.countryView.setText(activity.countries.get(i)
						.getName());
				activity.profile.setCountryIndex(i);
				break;
			}
		}
	}

	/**
	 * Select the city with the given ID in the current country.
	 * 
	 * @param selectedId
	 *            ID
	 */
	public static void selectCity(final PersonalActivity activity,
			final int selectedId) {
		// Cities are taken from the country at the stored country index, so selectCountry must
		// have set that index first.
		List<City> cities = activity.countries.get(
				activity.profile.getCountryIndex()).getCities();
		// First match wins. If no ID matches, the city view and index stay unchanged.
		for (int i = 0; i < cities.size(); i++) {
			if (cities.get(i).getId() == selectedId) {
				activity.cityView.setText(cities.get(i).getName());
				activity.profile.setCityIndex(i);
				break;
			}
		}
	}

	/**
	 * Select the language with the given ID.
	 * 
	 * @param selectedId
	 *            ID
	 */
	public static void selectLanguage(final PersonalActivity activity,
			final int selectedId) {
		// Compares the public id field. If nothing matches, the language view and index stay
		// unchanged.
		for (int i = 0; i < activity.languages.size(); i++) {
			if (activity.languages.get(i).id == selectedId) {
				activity.languageView
						.setText(activity.languages.get(i).name);
				activity.profile.setLanguageIndex(i);
				break;
			}
		}
	}

	/**
	 * Upload the avatar with the given ID.
	 * 
	 * @param avatarId
	 *            ID
	 */
	public static void loadAvatar(final PersonalActivity activity,
			final int avatarId) {
		LocaleSettings.getInstance().uploadAvatar(activity, avatarId,
				new AvatarUploadCallback(activity));
	}
}
