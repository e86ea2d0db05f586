/*
 * Presents a form that creates a new surgery record or edits an existing one for a family profile.
 * The caller first calls initData with a profile id for a new record, or initSurgeryData with an
 * existing entity; initView then binds the fields and pre-fills them from that entity. On submit,
 * when the device is online, a loading dialog is shown, the field texts are copied into an update
 * or add request, and the matching task runs on the thread pool. Success closes the dialog and
 * leaves the screen; failure shows the server message in an alert. surgery_id picks the title and
 * action-bar icons, while initialSurgery picks update versus add.
 */
package com.galvovex.fragment.healthbook.medicalhistory.form;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.R;
import com.galvovex.api.TaskAddSurgery;
import com.galvovex.api.TaskUpdateSurgery;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFragment;
import com.galvovex.model.Request.SurgeryRequest;
import com.galvovex.model.Request.UpdateSurgeryRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.model.Response.surgery.SurgeryResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddSurgeryFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

	private LoadingDialog loading = new LoadingDialog();

	/**
	 * -1 marks add mode; initSurgeryData replaces it with the entity id, and updateUI,
	 * getPageTitle and onRightIconClick test for >= 0 to detect edit mode.
	 */
	int surgery_id = -1;
	int profileId;
	private TextInputEditText tieName;
	private TextInputEditText tieLocation;
	private TextInputEditText tieBody;
	private TextInputEditText tieDoctor;
	private TextInputEditText tieNotes;
	private TextInputEditText tieDate;
	private LinearLayout llDate;
	private ImageView ivDate;
	private Button btnSubmit;
	/**
	 * Non-null only after initSurgeryData; it selects the update request on submit and supplies
	 * the values that initView writes into the fields, so it must be set before the view is built.
	 */
	private SurgeryResponse initialSurgery;

	private Profile profileDB;

	/**
	 * The profile id stored here is read only by the add path; the update path takes its ids from
	 * initialSurgery instead.
	 */
	public void initData(int familyId) {
		this.profileId = familyId;
	}

	/**
	 * Copies the entity into a SurgeryResponse snapshot and sets both surgery_id and profileId,
	 * switching the fragment into edit mode.
	 */
	public void initSurgeryData(SurgeryEntity surgery) {
		surgery_id = surgery.getId();
		profileId = surgery.getProfileId();

		SurgeryResponse sr = new SurgeryResponse();
		sr.setId(surgery_id);
		sr.setProfileId(profileId);
		sr.setName(surgery.getName());
		sr.setNotes(surgery.getNotes());
		sr.setDate(surgery.getDate());
		sr.setLocation(surgery.getLocation());
		sr.setDoctor(surgery.getDoctor());
		sr.setBodyLocation(surgery.getBodyLocation());
		sr.setResult(surgery.getResult());


		initialSurgery = sr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileDB = new Profile(getBaseActivity());
	}

	@Override
	public void onClick(View v) {

		// The row, its icon and the text field all open the same picker, matched by object
		// identity.
		if (v==llDate || v==ivDate || v==tieDate){
			// Process to get Current Date
			final Calendar c = Calendar.getInstance();
			// The picker always starts on today's date, not on the date already in the field.
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);

			// Launch Date Picker Dialog
			DatePickerDialog dpd = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
							// Display Selected date in textbox
							String chosenDate = dayOfMonth
									+ "-" + (monthOfYear + 1) + "-" + year;
							try {
								// Parsing and re-formatting with the same pattern pads the parts,
								// so "5-3-" plus the year is written back as "05-03-" plus the
								// year.
								Date d = new SimpleDateFormat("dd-MM-yyyy").parse(chosenDate);
								tieDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(d));
							} catch (Exception e) {
								// If parsing fails, the field keeps its previous text.
								e.printStackTrace();
							}


						}
					}, mYear, mMonth, mDay);

			dpd.show();
		} else if (v==btnSubmit){
			if (FunctionUtil.isConnected(getBaseActivity())) {
				final Bundle bundle = new Bundle();
				// The dialog text travels in the arguments bundle, so it is set before show().
				bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_surgery_save));
				loading.setArguments(bundle);
				loading.show(getFragmentManager(), ImmunizationFragment.class.getName());
				// Edit mode keeps the original surgery and profile ids and sends only the edited
				// text fields.
				if (initialSurgery != null) {
					UpdateSurgeryRequest payload = new UpdateSurgeryRequest();
					payload.setSurgeryId(initialSurgery.getId());
					payload.setProfileId(initialSurgery.getProfileId());
					payload.setName(tieName.getText().toString());
					payload.setDate(tieDate.getText().toString());
					payload.setLocation(tieLocation.getText().toString());
					payload.setBodyLocation(tieBody.getText().toString());
					payload.setNotes(tieNotes.getText().toString());
					payload.setPhysician(tieDoctor.getText().toString());


					TaskUpdateSurgery task = new TaskUpdateSurgery(getActivity()) {
						@Override
						protected void onSuccessUpdateSugery(AddSurgeryResponse response) {
							// The task is unregistered before the fragment check, so it is removed
							// even when the fragment is no longer usable.
							removeTask(this);
							if (isFragmentSafety()) {
								// The dialog is dismissed only while resumed, which avoids
								// dismissing one that is not showing.
								if (loading.isResumed()) {
									loading.hideProgressBar();
									loading.dismiss();
								}

								// Going back closes the form after a successful save.
								getBaseActivity().onBackPressed();
							}
						}

						@Override
						protected void onFaileUpdateSugery(String message) {
							removeTask(this);
							if (isFragmentSafety()) {
								// The failure path keeps the user on the form and shows the server
								// message.
								if (loading.isResumed()) loading.dismiss();
								getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
							}
						}
					};

					// registerTask is paired with the removeTask calls in both callbacks.
					registerTask(task);
					// THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of
					// queuing behind them on the serial executor.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload);
				}else{
					SurgeryRequest payload = new SurgeryRequest();
					payload.setProfileId(profileId);
					payload.setName(tieName.getText().toString());
					payload.setDate(tieDate.getText().toString());
					payload.setLocation(tieLocation.getText().toString());
					payload.setBodyLocation(tieBody.getText().toString());
					payload.setNotes(tieNotes.getText().toString());
					// Only the add request carries a condition type; the update request has none.
					payload.setConditionType("surgery");
					payload.setPhysician(tieDoctor.getText().toString());


					TaskAddSurgery task = new TaskAddSurgery(getActivity()) {
						@Override
						protected void onSuccessAddSugery(AddSurgeryResponse response) {
							removeTask(this);
							if (isFragmentSafety()) {
								if (loading.isResumed()) {
									loading.hideProgressBar();
									loading.dismiss();
								}

								getBaseActivity().onBackPressed();
							}
						}

						@Override
						protected void onFailedAddSugery(String message) {
							removeTask(this);
							if (isFragmentSafety()) {
								if (loading.isResumed()) loading.dismiss();
								getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
							}
						}
					};

					registerTask(task);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload);
				}
			} else {
				// When offline, no dialog is shown and no task starts.
				getBaseActivity()
						.showAlertDialog(
								getResources().getString(R.string.alert),
								getResources().getString(
										R.string.error_connection_offline));
			}
		}
	}

	@Override
	public void initView(View view) {
		getBaseActivity().setDefaultActionbarIcon();

		tieName = (TextInputEditText) view.findViewById(R.id.tieName);
		tieDate = (TextInputEditText) view.findViewById(R.id.tieDate);
		tieLocation = (TextInputEditText) view.findViewById(R.id.tieLocation);
		tieBody = (TextInputEditText) view.findViewById(R.id.tieBody);
		tieDoctor = (TextInputEditText) view.findViewById(R.id.tieDoctor);
		tieNotes = (TextInputEditText) view.findViewById(R.id.tieNotes);
		llDate = (LinearLayout) view.findViewById(R.id.llDate);
		ivDate = (ImageView) view.findViewById(R.id.ivDate);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

		llDate.setOnClickListener(this);
		ivDate.setOnClickListener(this);
		tieDate.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);


		// Fills the fields only in edit mode; in add mode they stay empty.
		if (initialSurgery != null) {
			tieName.setText(initialSurgery.getName());
			tieDate.setText(initialSurgery.getDate());
			tieLocation.setText(initialSurgery.getLocation());
			tieBody.setText(initialSurgery.getBodyLocation());
			tieDoctor.setText(initialSurgery.getDoctor());
			tieNotes.setText(initialSurgery.getNotes());
		}

		String track = "ADD/EDIT FORM SURGERY";
		String state = "SURGERY-2";
		// Records a view event for the surgery add/edit screen each time the view is built.
		LogTrackContent.setViewEvent(track, "SURGERY", state);
	}


	@Override
	public void setUICallbacks() {
		getBaseActivity().setActionbarListener(new OnActionbarListener() {

			@Override
			public void onSelectIconClick() {
			}

			@Override
			public void onRightIconClick() {
				// In edit mode, the right icon here only checks connectivity and shows an alert
				// when offline.
				if (surgery_id >= 0) {
					if (!FunctionUtil.isConnected(getBaseActivity())) {
						getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
					}
				}
			}

			@Override
			public void onRight2IconClick() {

			}

			@Override
			public void onLeftIconClick() {
				// The left icon behaves like the system back button.
				getBaseActivity().onBackPressed();
			}
		});
	}

	@Override
	public void updateUI() {
		getBaseActivity().setLeftIcon(R.drawable.back);
		// Passes 0 for the second right icon, as the add branch below does for the right icon when
		// no delete icon is wanted.
		getBaseActivity().setRightIcon2(0);

		// Both branches give the button the same label; only the right icon differs between edit
		// and add mode.
		if (surgery_id >= 0) {
			getBaseActivity().setRightIcon(R.drawable.delete_icon);
			btnSubmit.setText(getContext().getResources().getString(R.string.submit));
		} else {
			getBaseActivity().setRightIcon(0);
			btnSubmit.setText(getContext().getResources().getString(R.string.submit));
		}
		getBaseActivity().showSelectBtn(false);
	}

	@Override
	public String getPageTitle() {
		// The title follows the same sentinel as updateUI: a negative id means add mode.
		if (surgery_id < 0) {
			return getBaseActivity().getResources().getString(R.string.add_surgeyr);
		} else {
			return getBaseActivity().getResources().getString(R.string.edit_surgery);
		}
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.edit_surgery_layout;
	}
}
