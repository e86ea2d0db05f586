/*
 * Declares the blocking HTTP contract the app uses to reach its backend through Retrofit 1. A
 * RestAdapter turns each method into one request: @Path arguments fill the path, @Query arguments
 * are appended to the URL, and the @Body argument is serialized. The response is then converted
 * into the declared return type. No method takes a Callback, so each call runs on the calling
 * thread and blocks until the result is parsed. Network, HTTP-status and conversion failures
 * surface as an unchecked RetrofitError. Every path is relative to the endpoint configured on the
 * adapter.
 */
package com.galvovex.api;

import com.galvovex.model.AddHeartRateRequest;
import com.galvovex.model.AllDataWearble;
import com.galvovex.model.ConversationMessageModel;
import com.galvovex.model.ConverstationMessageModel;
import com.galvovex.model.EditEventRequest;
import com.galvovex.model.FriendModel;
import com.galvovex.model.FriendPendingModel;
import com.galvovex.model.MedicalHistoryRequestModel;
import com.galvovex.model.Request.AcceptRequest;
import com.galvovex.model.Request.ActiveLocationRequest;
import com.galvovex.model.Request.AddDistanceRequest;
import com.galvovex.model.Request.AddEventRequest;
import com.galvovex.model.Request.AddMedicationRequest;
import com.galvovex.model.Request.AddProgramRequest;
import com.galvovex.model.Request.AddScheduledRemindersRequest;
import com.galvovex.model.Request.AddStepsRequest;
import com.galvovex.model.Request.BookAppointmentRequest;
import com.galvovex.model.Request.ChangePasswordRequest;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Request.ClinicSearchRequest;
import com.galvovex.model.Request.CreateConversationMessageRequest;
import com.galvovex.model.Request.CreateEventRequest;
import com.galvovex.model.Request.CreateRecordRequest;
import com.galvovex.model.Request.DirectScanRequest;
import com.galvovex.model.Request.DoctorSepcialistRequest;
import com.galvovex.model.Request.GenerateAccessCodeRequest;
import com.galvovex.model.Request.InvitationModel;
import com.galvovex.model.Request.ListAddStatisticRequest;
import com.galvovex.model.Request.LoginAccessCodeRequest;
import com.galvovex.model.Request.LoginRequest;
import com.galvovex.model.Request.ManageAllergyRequest;
import com.galvovex.model.Request.ManageVaccineRequest;
import com.galvovex.model.Request.MasterChartRequest;
import com.galvovex.model.Request.MedicationOngoingRequest;
import com.galvovex.model.Request.SafetyRequest;
import com.galvovex.model.Request.SetBookmarkRequest;
import com.galvovex.model.Request.ShareDataRequest;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Request.SocialLoginRequest;
import com.galvovex.model.Request.StatusAppRequest;
import com.galvovex.model.Request.SurgeryRequest;
import com.galvovex.model.Request.SyncAppointmentRequest;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Request.SyncStatisticRequest;
import com.galvovex.model.Request.SyncStatusRequest;
import com.galvovex.model.Request.UpdateConsultationRequest;
import com.galvovex.model.Request.UpdateImmunizationStatus;
import com.galvovex.model.Request.UpdateIntervalReminderRequest;
import com.galvovex.model.Request.UpdateMedicalHistoryBatchRequest;
import com.galvovex.model.Request.UpdateSurgeryRequest;
import com.galvovex.model.Request.VaccinationDeleteRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.AcceptHealthStatusResponse;
import com.galvovex.model.Response.AcceptRequestFriend;
import com.galvovex.model.Response.AccountLocationResponse;
import com.galvovex.model.Response.AccountLocationUpdateResponse;
import com.galvovex.model.Response.ActiveLocationResponse;
import com.galvovex.model.Response.AdsResponse;
import com.galvovex.model.Response.AlertProfileResponse;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.model.Response.ArtikelModel;
import com.galvovex.model.Response.BaseEvent;
import com.galvovex.model.Response.BaseListEvent;
import com.galvovex.model.Response.BaseListProgram;
import com.galvovex.model.Response.BaseNearbyAdsResponse;
import com.galvovex.model.Response.BaseReminder;
import com.galvovex.model.Response.BaseResponse;
import com.galvovex.model.Response.BookAppointmentResponse;
import com.galvovex.model.Response.ChartInforTopResponse;
import com.galvovex.model.Response.CheckStatusAppResponse;
import com.galvovex.model.Response.CheckUserResponse;
import com.galvovex.model.Response.ClinicDetailSearchResponse;
import com.galvovex.model.Response.ClinicSearchResponse;
import com.galvovex.model.Response.ConsultationResponse;
import com.galvovex.model.Response.CreateAttachmentResponse;
import com.galvovex.model.Response.CreateChartResponse;
import com.galvovex.model.Response.CreateEventResponse;
import com.galvovex.model.Response.DeleteAllergyResponse;
import com.galvovex.model.Response.DeleteDoctorResponse;
import com.galvovex.model.Response.DeleteMedicationResponse;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.EventBaseResponse;
import com.galvovex.model.Response.FriendAllResponse;
import com.galvovex.model.Response.GenerateAccessCodeResponse;
import com.galvovex.model.Response.GetAllergyListResponse;
import com.galvovex.model.Response.GetBookmarkedDoctorsResponse;
import com.galvovex.model.Response.GetConversationMessageList;
import com.galvovex.model.Response.GetMedicalSummaryResponse;
import com.galvovex.model.Response.GetNotificationListResponse;
import com.galvovex.model.Response.GetSpecialitiesResponse;
import com.galvovex.model.Response.GetVaccineListResponse;
import com.galvovex.model.Response.LastSleepResponse;
import com.galvovex.model.Response.ListAddStatistikResponse;
import com.galvovex.model.Response.LoginResponse;
import com.galvovex.model.Response.MasterAvailabilityAppointmentResponse;
import com.galvovex.model.Response.MasterPartnerLocationsResponse;
import com.galvovex.model.Response.MasterPartnerPracticeLocationsResponse;
import com.galvovex.model.Response.MedbookDoctorResponse;
import com.galvovex.model.Response.MessageDelayResponse;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.model.Response.OrganisasiResponse;
import com.galvovex.model.Response.ProgramModel;
import com.galvovex.model.Response.SearchDoctorResponse;
import com.galvovex.model.Response.SendMessageResponse;
import com.galvovex.model.Response.SetBookmarkResponse;
import com.galvovex.model.Response.ShareDataResponse;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.model.Response.SleepModel;
import com.galvovex.model.Response.StepTodayResponse;
import com.galvovex.model.Response.SyncAppointmentResponse;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncMasterAllergyResponse;
import com.galvovex.model.Response.SyncMasterAppointmentResponse;
import com.galvovex.model.Response.SyncMasterChartInfoResponse;
import com.galvovex.model.Response.SyncMasterDelayMessageResponse;
import com.galvovex.model.Response.SyncMasterDoctorResponse;
import com.galvovex.model.Response.SyncMasterDrugResponse;
import com.galvovex.model.Response.SyncMasterEventResponse;
import com.galvovex.model.Response.SyncMasterMedicationResponse;
import com.galvovex.model.Response.SyncMasterRecordResponse;
import com.galvovex.model.Response.SyncMasterVaccineResponse;
import com.galvovex.model.Response.SyncMedicalHistoryMasterResponse;
import com.galvovex.model.Response.SyncMedicalHistoryResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.model.Response.SyncStatisticResponse;
import com.galvovex.model.Response.SyncStatusResponse;
import com.galvovex.model.Response.TaskAcceptStatisticResponse;
import com.galvovex.model.Response.TaskDirectScanResponse;
import com.galvovex.model.Response.UpdateMedicalHistoryBatchResponse;
import com.galvovex.model.Response.VaccineDeleteResponse;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.model.Response.WearableModel;
import com.galvovex.model.Response.immunization.ImmunizationBaseResponse;
import com.galvovex.model.Response.immunization.ImmunizationStatusBaseResponse;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.model.Response.surgery.SurgeryAllResponse;
import com.galvovex.model.Response.surgery.SurgeryResponse;
import com.galvovex.model.SleepsModel;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

/**
 * Several methods share one verb and path and differ only in body type, query key or return type.
 * Retrofit binds each argument by its annotation, not its position, so a body may come before a
 * path value. Renaming an annotation value changes the URL actually sent.
 */
public interface MedicAPI {

    //    ----------- Pre Login ----------------------//

    @POST("/check-version")
    CheckStatusAppResponse checkStatusApp(@Body StatusAppRequest statusAppRequest);

    //    ----------- Pre Login ----------------------//

    //    ----------- Authentication ----------------------//

    @POST("/sessions")
    LoginResponse sendLogin(@Body LoginRequest request);

    /**
     * Posts to a sub-path of the same sessions resource as sendLogin and returns the same
     * LoginResponse, so password and social sign-in results can be handled by one code path.
     */
    @POST("/sessions/social")
    LoginResponse sendLoginSocial(@Body SocialLoginRequest request);

    /**
     * The caller builds the multipart parts. Retrofit 1 writes a MultipartTypedOutput body as is,
     * with its own multipart content type, instead of passing it through the JSON converter.
     * Sign-up yields the same LoginResponse type as login.
     */
    @POST("/accounts")
    LoginResponse sendSignup(@Body MultipartTypedOutput body);

    /**
     * Sends DELETE to the sessions collection with no id and no body, so the session to end is not
     * named in the URL or payload.
     */
    @DELETE("/sessions")
    DeleteResponse logoutAccounts();

    //    ----------- Authentication ----------------------//

    //    ----------- Profile ----------------------//
    @PUT("/accounts")
    APIBaseResponse changePassword(@Body ChangePasswordRequest request);

    /**
     * The String profile id is placed into the path as given. The JSON array in the response is
     * converted straight into a list.
     */
    @GET("/organizations/{profile_id}")
    List<OrganisasiResponse> getOrganisasi(@Path("profile_id") String profile_id);

    /**
     * PUT to a fixed path with no id, so only the body says what is being updated.
     */
    @PUT("/active_location")
    ActiveLocationResponse sendActiveLocation(@Body ActiveLocationRequest request);

    /**
     * The request body is an AccountLocationResponse instance; the converter serializes whatever
     * object is passed, whatever its class name suggests.
     */
    @POST("/accounts/location")
    AccountLocationUpdateResponse updateAccountLocation(@Body AccountLocationResponse accountLocation);

    @GET("/safety-alerts/{id}")
    AlertProfileResponse getAlertProfile(@Path("id") String id);

    /**
     * AddSurgeryResponse is the result of every surgery call and every batch-create call in this
     * interface as well as this one, so code reading its fields is shared across all of them.
     */
    @POST("/safety-alerts")
    AddSurgeryResponse sendSafety(@Body SafetyRequest safetyRequest);

    @GET("/immunizations/{profile_id}")
    ImmunizationBaseResponse getImmunizations(@Path("profile_id") String profileId);

    /**
     * The int id is turned into text with String.valueOf, so getVaccineList(42) requests
     * /profiles/42/vaccinations. Other routes take the profile id as a String, so callers convert
     * according to the signature.
     */
    @GET("/profiles/{profile_id}/vaccinations")
    GetVaccineListResponse getVaccineList(@Path("profile_id") int profileId);

    /**
     * updateVaccine(42, 7, request) sends PUT /profiles/42/vaccinations/7 with the request
     * serialized as the body.
     */
    @PUT("/profiles/{profile_id}/vaccinations/{id}")
    VaccineModel updateVaccine(@Path("profile_id") int profileId, @Path("id") int id, @Body ManageVaccineRequest request);

    //    ----------- Profile End ----------------------//

    //    ----------- Firebase ----------------------//

    @PUT("/confirmation/notify/{id}/statistic/accept")
    TaskAcceptStatisticResponse acceptStatistic(@Body DirectScanRequest request, @Path("id") String id);

    /**
     * Each confirmation kind (statistic, direct_scan, soap, health_status) has an accept and a
     * reject route. These differ only in the last path segment and all take a DirectScanRequest
     * body. Direct scan and SOAP accepts share TaskDirectScanResponse, while the other accepts
     * have their own result types.
     */
    @PUT("/confirmation/notify/{id}/direct_scan/accept")
    TaskDirectScanResponse acceptDirectScan(@Body DirectScanRequest request, @Path("id") String id);

    @PUT("/confirmation/notify/{id}/soap/accept")
    TaskDirectScanResponse acceptSoap(@Body DirectScanRequest request, @Path("id") String id);

    @PUT("/confirmation/notify/{id}/health_status/accept")
    AcceptHealthStatusResponse acceptHealthStatus(@Body DirectScanRequest request, @Path("id") String id);

    /**
     * rejectDirectScan(request, "15") sends PUT /confirmation/notify/15/direct_scan/reject; the id
     * goes into the path while the body still carries the request object. Every reject route
     * returns the generic APIBaseResponse.
     */
    @PUT("/confirmation/notify/{id}/direct_scan/reject")
    APIBaseResponse rejectDirectScan(@Body DirectScanRequest request, @Path("id") String id);

    @PUT("/confirmation/notify/{id}/statistic/reject")
    APIBaseResponse rejectStatistik(@Body DirectScanRequest request, @Path("id") String id);

    @PUT("/confirmation/notify/{id}/soap/reject")
    APIBaseResponse rejectSoap(@Body DirectScanRequest request, @Path("id") String id);

    @PUT("/confirmation/notify/{id}/health_status/reject")
    APIBaseResponse rejectHealthStatus(@Body DirectScanRequest request, @Path("id") String id);

    //    ----------- Firebase End ----------------------//

    @GET("/events/{id}")
    SyncEventResponse getEventDetail(@Path("id") String id);

    /**
     * Shares PUT /events/{id} with updateEventCalendar. The server sees the same route either way;
     * only the body type (EditEventRequest here, AddEventRequest there) and the parsed result type
     * differ.
     */
    @PUT("/events/{id}")
    CreateEventResponse updateEvents(@Path("id") String id, @Body EditEventRequest editEventRequest);

    @GET("/articles")
    List<ArtikelModel> getArtikel();


    /**
     * Uses the same result type as updateEvents, so create and edit results can be read the same
     * way.
     */
    @POST("/events")
    CreateEventResponse createAnEvents(@Body CreateEventRequest createRecordRequest);

    @POST("/medications")
    SyncMedicationResponse createMedications(@Body AddMedicationRequest addMedicationRequest);

    /**
     * The body is a SyncMedicationResponse, the same type createMedications returns, so a fetched
     * model can be edited and sent back. updateOnGoingMedication hits the same PUT route with a
     * different body.
     */
    @PUT("/medications/{id}")
    SyncMedicationResponse updateMedication(@Path("id") String id, @Body SyncMedicationResponse syncMedicationResponse);

    /**
     * The profile id travels as a query parameter: getStepToday("12") requests
     * /steps-today?profile_id=12.
     */
    @GET("/steps-today")
    StepTodayResponse getStepToday(@Query("profile_id") String profile_id);

    @POST("/sleeps/batch-create")
    AddSurgeryResponse sendSleeps(@Body SleepsModel sleepModel);

    /**
     * createCalori and createStep both take AddStepsRequest, so one body type feeds two routes and
     * only the path decides whether it is stored as calories or steps.
     */
    @POST("/calories/batch-create")
    AddSurgeryResponse createCalori(@Body AddStepsRequest addCaloriesRequest);

    @POST("/steps/batch-create")
    AddSurgeryResponse createStep(@Body AddStepsRequest addStepRequest);

    @POST("/heartrates/batch-create")
    AddSurgeryResponse createHeartRate(@Body AddHeartRateRequest addHeartRateRequest);

    /**
     * The int profile id is formatted into the path, e.g. 42 gives /profiles/42/medical_summary.
     */
    @GET("/profiles/{profile_id}/medical_summary")
    GetMedicalSummaryResponse getMedicalSummary(@Path("profile_id") int profileId);

    /**
     * Books through the doctor's own route with an int id in the path. bookAppointmentOffline and
     * bookAppointmentOnline post the same request type to other routes and return
     * BookAppointmentResponse instead.
     */
    @POST("/doctors/{id}/book")
    APIBaseResponse bookAppointment(@Path("id") int id, @Body BookAppointmentRequest bookAppointmentRequest);

    @GET("/profiles/{profile_id}/doctors")
    GetBookmarkedDoctorsResponse getBookmarkedDoctors(@Path("profile_id") int profileId);

    /**
     * Both ids are Strings here, while getBookmarkedDoctors takes the profile id as an int.
     */
    @POST("/profiles/{profile_id}/doctors/{id}/bookmark")
    SetBookmarkResponse setDoctorBookmark(@Path("profile_id") String profile_id, @Path("id") String id,
                                          @Body SetBookmarkRequest setBookmarkRequest);

    @GET("/profiles/{profile_id}/allergies")
    GetAllergyListResponse getAllergyList(@Path("profile_id") int profileId);

    /**
     * Edits one allergy of a profile; both ids are ints and the body reuses the
     * ManageAllergyRequest type that addAllergy sends.
     */
    @PUT("/profiles/{profile_id}/allergies/{id}")
    AllergyModel editAllergy(@Path("profile_id") int profileId, @Path("id") int id, @Body ManageAllergyRequest data);

    /**
     * Deletes a single allergy by int ids and parses the reply as an AllergyModel. deleteAllergies
     * removes several at once through a POST.
     */
    @DELETE("/profiles/{profile_id}/allergies/{id}")
    AllergyModel deleteAllergy(@Path("profile_id") int profileId, @Path("id") int id);

    /**
     * Posts to the profile's allergy collection with no allergy id, since the new entry has none
     * yet.
     */
    @POST("/profiles/{profile_id}/allergies")
    AllergyModel addAllergy(@Path("profile_id") int profileId, @Body ManageAllergyRequest data);

    /**
     * Only surgery_id appears in the path; the profile is not part of this URL, unlike the detail
     * and delete routes.
     */
    @PUT("/surgeries/{surgery_id}")
    AddSurgeryResponse updateSurgery(@Body UpdateSurgeryRequest syncSurgeryRequest, @Path("surgery_id") String surgery_id);

    /**
     * Segment order is surgery id, then profile id: getSurgeryDetail("3", "12") requests
     * /surgeries/3/12. Both are Strings, so swapped arguments still compile but address another
     * resource.
     */
    @GET("/surgeries/{id}/{profile_id}")
    SurgeryResponse getSurgeryDetail(@Path("id") String id, @Path("profile_id") String profile_id);

    /**
     * Uses the same id-then-profile segment order as getSurgeryDetail.
     */
    @DELETE("/surgeries/{surgery_id}/{profile_id}")
    AddSurgeryResponse deleteSurgery(@Path("surgery_id") String surgery_id, @Path("profile_id") String profile_id);

    /**
     * The trailing slash is part of the relative path and is sent as written.
     */
    @POST("/surgeries/")
    AddSurgeryResponse addSurgery(@Body SurgeryRequest createSurgeryRequest);

    @GET("/profiles/{profile_id}/chart_info/top/")
    ChartInforTopResponse getTopChartInfoList(@Path("profile_id") int profileId);

    /**
     * Doctors are created with a multipart body the caller assembles. editDoctor sends the same
     * kind of body to the doctor's own path.
     */
    @POST("/profiles/{profile_id}/doctors")
    SyncDoctorResponse addDoctor(@Path("profile_id") String profile_id, @Body MultipartTypedOutput body);

    @PUT("/profiles/{profile_id}/doctors/{id}")
    SyncDoctorResponse editDoctor(@Path("profile_id") String profile_id, @Path("id") String id,
                                  @Body MultipartTypedOutput body);

    @GET("/doctors/specialities")
    GetSpecialitiesResponse getSpecialities();

    /**
     * The doctor id goes in the path and the profile in the query: getDoctorDetail("9", "12")
     * requests /doctors/9?profile_id=12.
     */
    @GET("/doctors/{id}")
    SyncDoctorResponse getDoctorDetail(@Path("id") String id,
                                       @Query("profile_id") String profile_id);

    /**
     * Profile comes before date in the path. Retrofit 1 URL-encodes path values by default, so a
     * date string containing a slash is encoded instead of adding a segment.
     */
    @GET("/reminders/by-date/{profile_id}/{date}")
    EventBaseResponse getEventByDate(@Path("profile_id") String profile_id,
                                     @Path("date") String date);

    /**
     * Segment order is month, year, then profile id, the reverse of getEventByDate where the
     * profile comes first. All three are Strings, so a wrong order compiles.
     */
    @GET("/reminders/by-month/{month}/{year}/{profile_id}")
    EventBaseResponse getEventByMonth(@Path("month") String month,
                                      @Path("year") String year,
                                      @Path("profile_id") String profile_id);

    /**
     * Posts to the reminders collection but parses the reply as a BaseListEvent.
     */
    @POST("/reminders")
    BaseListEvent addEventCalendar(@Body AddEventRequest addEventRequest);

    @POST("/programs/add-programs")
    BaseListProgram addProgramCalendar(@Body AddProgramRequest addProgramRequest);

    /**
     * Same PUT route as updateEvents, here with an AddEventRequest body and a BaseEvent result.
     */
    @PUT("/events/{id}")
    BaseEvent updateEventCalendar(@Path("id") String id, @Body AddEventRequest addEventRequest);

    /**
     * The profile id is a second path segment after the event id, not a query parameter.
     */
    @DELETE("/events/{id}/{profile_id}")
    BaseEvent deleteEventCalendar(@Path("id") String id, @Path("profile_id") String profile_id);

    /**
     * PUT to a fixed path; the body alone identifies which reminder interval changes.
     */
    @PUT("/reminders/update-interval")
    BaseReminder updateIntervalReminder(@Body UpdateIntervalReminderRequest updateIntervalReminderRequest);

    /**
     * Same path shape as editDoctor, with the DELETE verb and no body.
     */
    @DELETE("/profiles/{profile_id}/doctors/{id}")
    DeleteDoctorResponse deleteDoctor(@Path("profile_id") String profile_id, @Path("id") String id);

    /**
     * Like getStepToday, the profile id goes into the query string.
     */
    @GET("/last-sleep")
    LastSleepResponse getLastSleep(@Query("profile_id") String profileId);

    @GET("/records/{id}")
    SyncRecordResponse getRecordDetail(@Path("id") String id);

    @POST("/records")
    SyncRecordResponse createRecords(@Body CreateRecordRequest createRecordRequest);

    /**
     * The path needs the id of an existing record, such as one returned by createRecords. Files
     * travel as a caller-built multipart body.
     */
    @POST("/records/{id}/attachments")
    CreateAttachmentResponse addAttachments(@Path("id") String id, @Body MultipartTypedOutput body);

    /**
     * Reuses the CreateRecordRequest body type of createRecords, addressed to an existing id.
     */
    @PUT("/records/{id}")
    SyncRecordResponse updateRecords(@Path("id") String id, @Body CreateRecordRequest createRecordRequest);

    /**
     * Chart data is posted under a record id with a MasterChartRequest body.
     */
    @POST("/records/{id}/chart_data")
    CreateChartResponse updateCharts(@Path("id") String id, @Body MasterChartRequest masterChartRequest);

    /**
     * Removes one medication by path id; deleteMedications removes several through a POST body.
     */
    @DELETE("/medications/{id}")
    APIBaseResponse deleteMedication(@Path("id") String id);

    /**
     * Profiles are created and edited with multipart bodies; editProfile puts the id in the path.
     */
    @POST("/profiles")
    SyncProfileResponse addProfile(@Body MultipartTypedOutput body);

    @PUT("/profiles/{id}")
    SyncProfileResponse editProfile(@Path("id") String id, @Body MultipartTypedOutput body);

    @GET("/notifications")
    GetNotificationListResponse getNotificationList();

    /**
     * The String argument named accound_no fills the {profile_id} segment; getSleepId does the
     * same.
     */
    @GET("/wearable/{profile_id}")
    WearableModel getWearable(@Path("profile_id") String accound_no);

    @GET("/wearable/sleep_id/{profile_id}")
    SleepModel getSleepId(@Path("profile_id") String accound_no);

    @GET("/notifications/{id}")
    NotificationModel getNotificationDetail(@Path("id") String id);

    @DELETE("/notifications/{id}")
    APIBaseResponse dissmissNotification(@Path("id") String id);

    /**
     * checkEmail and checkUsername both GET /accounts; they differ only in the query key they add,
     * email or username.
     */
    @GET("/accounts")
    CheckUserResponse checkEmail(@Query("email") String email);

    @GET("/accounts")
    CheckUserResponse checkUsername(@Query("username") String username);

    @GET("/ads")
    List<AdsResponse> getAllAds();

    @POST("/access_codes")
    GenerateAccessCodeResponse createAccessCode(@Body GenerateAccessCodeRequest generateAccessCodeRequest);

    //----------------doctor page--------------------------------//

    @GET("/doctors")
    SearchDoctorResponse searchDoctor(@Query("profile_id") String profileId,
                                      @Query("name") String keyword);

    /**
     * Adds a speciality_id query to the same /doctors request searchDoctor builds, so both
     * searches share one response type.
     */
    @GET("/doctors")
    SearchDoctorResponse searchDoctorBySpecialty(@Query("profile_id") String profileId,
                                                 @Query("name") String keyword,
                                                 @Query("speciality_id") String specialtyId);

    //----------------doctor page--------------------------------//

    @POST("/delayed_responses")
    SendMessageResponse sendMessage(@Body MultipartTypedOutput body);

    @GET("/delayed_responses/{id}?limit=50")
    MessageDelayResponse getDetailMessage(@Path("id") String profile_id,
                                          @Query("smallest_id") String smallestId);

    /**
     * Paging values are Strings: getAllFriend("12", "2", "20") requests
     * /friends?profile_id=12&page=2&per_page=20.
     */
    @GET("/friends")
    FriendAllResponse getAllFriend(@Query("profile_id") String profileId,
                                   @Query("page") String page, @Query("per_page") String per_page);

    @GET("/friends/list/{profile_id}")
    List<FriendModel> getConnectFriend(@Path("profile_id") String profileId);

    @GET("/friends/pending-request/{profile_id}")
    FriendPendingModel getPendingFriend(@Path("profile_id") String profileId);

    /**
     * sendRequest and acceptRequest post the same AcceptRequest body type and parse the same
     * AcceptRequestFriend result; only the path tells the server which action is meant.
     */
    @POST("/friends/send-friend-request")
    AcceptRequestFriend sendRequest(@Body AcceptRequest acceptRequest);

    @POST("/friends/accept-friend-request")
    AcceptRequestFriend acceptRequest(@Body AcceptRequest acceptRequest);

    /**
     * Access-code login yields the same LoginResponse as the other login routes.
     */
    @POST("/sessions/access_code")
    LoginResponse sendLoginAccessCode(@Body LoginAccessCodeRequest loginAccessCodeRequest);

    @GET("/doctors/{profile_id}/all")
    List<SyncDoctorResponse> getAllShowDoctor(@Path("profile_id") String profileId);

    /**
     * Same path as getAllShowDoctor plus a search query. The query argument precedes the path
     * argument, which is fine because binding follows the annotations.
     */
    @GET("/doctors/{profile_id}/all")
    List<SyncDoctorResponse> getSearchDoctor(@Query("search") String first_name, @Path("profile_id") String profileId);

    @POST("/records/share")
    ShareRecordResponse shareRecords(@Body ShareRecordRequest shareRecordRequest);

    @POST("/statistics/share")
    ShareRecordResponse shareStatistic(@Body ShareRecordRequest shareRecordRequest);

    /**
     * Batch deletion goes through POST with the ShareRecordRequest body type also used by the
     * share routes. deleteMedications, deleteEvents and deleteAllergies follow the same pattern.
     */
    @POST("/records/batch_delete")
    DeleteResponse deleteRecords(@Body ShareRecordRequest shareRecordRequest);


    @POST("/medications/batch_delete")
    DeleteMedicationResponse deleteMedications(@Body ShareRecordRequest shareRecordRequest);

    /**
     * Unlike the batch routes, a single statistic is deleted with DELETE and an int id in the
     * path.
     */
    @DELETE("/statistics/{id}")
    APIBaseResponse deleteStatistics(@Path("id") int id);

    @POST("/events/batch_delete")
    DeleteResponse deleteEvents(@Body ShareRecordRequest shareRecordRequest);

    /**
     * The profile id is in the path, while the allergies to remove travel in the
     * ShareRecordRequest body.
     */
    @POST("/profiles/{profile_id}/allergies/batch_delete")
    DeleteAllergyResponse deleteAllergies(@Path("profile_id") String profile_id,
                                          @Body ShareRecordRequest shareRecordRequest);

    @POST("/vaccinations/share")
    ShareRecordResponse shareVaccination(@Body ShareRecordRequest shareRecordRequest);

    @POST("/events/share")
    ShareRecordResponse shareEvent(@Body ShareRecordRequest shareRecordRequest);

    /**
     * The health-book share uses its own ShareDataRequest body and ShareDataResponse result rather
     * than the ShareRecordRequest types of the other share routes.
     */
    @POST("/health-book/share/")
    ShareDataResponse shareData(@Body ShareDataRequest shareRecordRequest);

    @PUT("/medical_history_requests/{id}/answer")
    MedicalHistoryRequestModel answerMedicalHistoryRequest(@Path("id") String id);

    @GET("/wearable/{profile_id}/get-all-data")
    AllDataWearble getAllDataWearble(@Path("profile_id") String accound_no);

    /**
     * Overload of the no-range variant on the same path, adding start_date and end_date as query
     * parameters.
     */
    @GET("/wearable/{profile_id}/get-all-data")
    AllDataWearble getAllDataWearble(@Path("profile_id") String accound_no,
                                     @Query("start_date") String start_date, @Query("end_date") String end_date);

    @GET("/partners/clinic/show-all-clinic/{profile_id}")
    ClinicSearchResponse getAllShowClinic(@Path("profile_id") String profileId);

    /**
     * Same path as getAllShowClinic plus a search query. searchClinic searches by POST body
     * instead, yet returns the same ClinicSearchResponse.
     */
    @GET("/partners/clinic/show-all-clinic/{profile_id}")
    ClinicSearchResponse getSearchClinic(@Path("profile_id") String profileId, @Query("search") String search);

    /**
     * Clinic id follows profile id as a second path segment.
     */
    @GET("/partners/clinic/show-all-clinic/{profile_id}/{clinic_id}")
    ClinicDetailSearchResponse getAllShowClinicDetail(@Path("profile_id") String accound_no, @Path("clinic_id") String clinicId);

    @GET("/surgeries/all/{profile_id}")
    SurgeryAllResponse getAllSurgery(@Path("profile_id") String profileId);

    @POST("/partners/clinic/searchClinic")
    ClinicSearchResponse searchClinic(@Body ClinicSearchRequest clinic_name);

    /**
     * Posts a ClinicConnectRequest and parses a generic BaseResponse.
     */
    @POST("/requests/send-request")
    BaseResponse connectClinic(@Body ClinicConnectRequest connectClinic);

    /**
     * This relative path carries its own /api/v5 prefix, which is appended to the adapter's
     * endpoint like every other path here.
     */
    @POST("/api/v5/invitations/{token}/{profid}")
    APIBaseResponse sendInvitation(@Path("token") String token,
                                   @Path("profid") String profid,
                                   @Body InvitationModel data);

    @GET("/patient/partners/locations")
    MasterPartnerLocationsResponse getPartnerLocations(@Query("filter[partner_id]") String partnerId);

    /**
     * Filters by partner like getPartnerLocations but hits practice_locations and parses a
     * different response type.
     */
    @GET("/patient/partners/practice_locations")
    MasterPartnerPracticeLocationsResponse getPracticeLocations(@Query("filter[partner_id]") String partnerId);

    @GET("/patient/partners/locations")
    MasterPartnerLocationsResponse getAllAppointmentLocations(@Query("filter[ids]") String ids);

    /**
     * Issues the same GET with a filter[ids] query as getAllAppointmentLocations. ids is a single
     * String, so several ids must already be joined by the caller.
     */
    @GET("/patient/partners/locations")
    MasterPartnerLocationsResponse getPartnerLocationsByIds(@Query("filter[ids]") String ids);

    @GET("/patient/partners/consultation_appointments/offline")
    MasterAvailabilityAppointmentResponse getLatestOfflineAppoinment(@Query("filter[partner_id]") String partnerId,
                                                                     @Query("filter[location_id]") String locationId,
                                                                     @Query("filter[start_datetime]") String startDatetime,
                                                                     @Query("filter[end_datetime]") String endDatetime,
                                                                     @Query("page") String page);

    /**
     * Identical to the offline lookup except for the last path segment; both take the same filter
     * set and a page number.
     */
    @GET("/patient/partners/consultation_appointments/online")
    MasterAvailabilityAppointmentResponse getLatestOnlineAppoinment(@Query("filter[partner_id]") String partnerId,
                                                                    @Query("filter[location_id]") String locationId,
                                                                    @Query("filter[start_datetime]") String startDatetime,
                                                                    @Query("filter[end_datetime]") String endDatetime,
                                                                    @Query("page") String page);

    /**
     * Same POST path as createConversationMessage. This one sends a caller-built multipart body,
     * and the other sends a converter-serialized request; both return ConversationMessageModel.
     */
    @POST("/patient/service_requests/consultations/online/{consultation_id}/conversations/{conversation_id}/messages")
    ConversationMessageModel attachConversationMessage(@Path("consultation_id") String consulationId,
                                                       @Path("conversation_id") String conversationId,
                                                       @Body MultipartTypedOutput data);

    /**
     * GET on the message path of createConversationMessage, paged by the page query.
     */
    @GET("/patient/service_requests/consultations/online/{consultation_id}/conversations/{conversation_id}/messages")
    GetConversationMessageList getConversationMessages(@Path("consultation_id") String consulationId,
                                                       @Path("conversation_id") String conversationId,
                                                       @Query("page") String page);

    @POST("/patient/service_requests/consultations/online/{consultation_id}/conversations/{conversation_id}/messages")
    ConversationMessageModel createConversationMessage(@Path("consultation_id") String consulationId,
                                                       @Path("conversation_id") String conversationId,
                                                       @Body CreateConversationMessageRequest data);

    /**
     * The body comes before the path id in the signature; the id addresses the online consultation
     * being updated.
     */
    @PUT("/patient/service_requests/consultations/online/{id}")
    ConsultationResponse updateConsultation(@Body UpdateConsultationRequest data, @Path("id") String id);

    //    ----------- Sync & Upload Report ----------------------//

    @POST("/patient/synchronize/delayed_responses")
    SyncMasterDelayMessageResponse syncDelayMessage(@Body SyncRecordRequest syncRecordRequest);

    /**
     * Most synchronize routes take the same SyncRecordRequest body type. Appointments and
     * statistics use their own request types instead.
     */
    @POST("/patient/synchronize/records/")
    SyncMasterRecordResponse syncRecords(@Body SyncRecordRequest syncProgramRequest);

    @POST("/patient/synchronize/medications")
    SyncMasterMedicationResponse syncMedications(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/doctors")
    SyncMasterDoctorResponse syncDoctor(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/medical_history_question_master")
    SyncMedicalHistoryMasterResponse syncMedicalMaster(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/medical_history")
    SyncMedicalHistoryResponse syncMedicalHistory(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/offline_consultation_appointments")
    SyncMasterAppointmentResponse syncAppointmentOffline(@Body SyncAppointmentRequest syncAppointmentRequest);

    /**
     * Offline and online appointment sync share SyncAppointmentRequest and
     * SyncMasterAppointmentResponse and differ only by path.
     */
    @POST("/patient/synchronize/online_consultation_appointments")
    SyncMasterAppointmentResponse syncAppointmentOnline(@Body SyncAppointmentRequest syncAppointmentRequest);

    /**
     * Posts the same body and parses the same result as syncEvent, but under the partners/patients
     * prefix instead of patient.
     */
    @POST("/partners/patients/synchronize/events")
    SyncMasterEventResponse syncEventPatientV2(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/events")
    SyncMasterEventResponse syncEvent(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/drugs_list")
    SyncMasterDrugResponse syncdrug(@Body SyncRecordRequest syncRecordRequest);

    /**
     * Statistics sync takes its own SyncStatisticRequest body rather than SyncRecordRequest.
     */
    @POST("/patient/synchronize/statistics")
    SyncStatisticResponse syncStatistics(@Body SyncStatisticRequest syncStatisticRequest);

    /**
     * Batch upload of statistics through ListAddStatisticRequest, separate from the synchronize
     * routes.
     */
    @POST("/statistics/batch")
    ListAddStatistikResponse addStatisticsWithParents(@Body ListAddStatisticRequest listAddStatisticRequest);

    @POST("/patient/synchronize/chart_info")
    SyncMasterChartInfoResponse syncCharts(@Body SyncRecordRequest syncRecordRequest);

    /**
     * The token sits in the path and the paging or filter data in the DoctorSepcialistRequest
     * body. The route carries a v5 prefix unlike the neighbouring calls.
     */
    @POST("/v5/doctors/{token}/list")
    MedbookDoctorResponse getDoctorPagingData(@Path("token") String token, @Body DoctorSepcialistRequest doctorSepcialistRequest);

    @POST("/patient/synchronize/allergies")
    SyncMasterAllergyResponse syncAllergy(@Body SyncRecordRequest syncRecordRequest);

    @POST("/patient/synchronize/vaccines")
    SyncMasterVaccineResponse syncVaccine(@Body SyncRecordRequest syncRecordRequest);

    /**
     * Same PUT route as updateMedication, sending a MedicationOngoingRequest body instead of a
     * full medication model.
     */
    @PUT("/medications/{id}")
    SyncMedicationResponse updateOnGoingMedication(@Path("id") String id, @Body MedicationOngoingRequest medicationOngoingRequest);

    /**
     * Posts a SyncStatusRequest and returns a SyncStatusResponse.
     */
    @POST("/patient/synchronize/status")
    SyncStatusResponse getInitialStatus(@Body SyncStatusRequest syncStatusRequest);

    /**
     * PUT of a whole batch of scheduled reminders in one body.
     */
    @PUT("/reminders/batch")
    APIBaseResponse addScheduleReminders(@Body AddScheduledRemindersRequest addScheduledRemindersRequest);

    /**
     * The path order is vaccine id, then profile id, and the body is bound first.
     */
    @PUT("/immunizations/{vaccine_id}/{profile_id}")
    ImmunizationStatusBaseResponse putImmunizationStatus(@Body UpdateImmunizationStatus data,
                                                         @Path("vaccine_id") String vaccineId,
                                                         @Path("profile_id") String profileId);

    @PUT("/patient/service_requests/consultation_appointments/online/{id}/initiate")
    SyncAppointmentResponse initiateAppointment(@Path("id") String id);

    /**
     * Despite the method name, this is a GET on the conversation messages path, so it reads
     * messages and sends nothing. It takes no page query, unlike getConversationMessages.
     */
    @GET("/patient/service_requests/consultations/online/{appointment_id}/conversations/{converstation_id}/messages")
    ConverstationMessageModel sendConverstationMessage(@Path("appointment_id") String appointmentId,
                                                       @Path("converstation_id") String converstationId);

    @POST("/patient/service_requests/consultation_appointments/offline")
    BookAppointmentResponse bookAppointmentOffline(@Body BookAppointmentRequest bookAppointmentRequest);

    /**
     * Offline and online booking send the same BookAppointmentRequest and differ only in the last
     * path segment.
     */
    @POST("/patient/service_requests/consultation_appointments/online")
    BookAppointmentResponse bookAppointmentOnline(@Body BookAppointmentRequest bookAppointmentRequest);

    /**
     * Fetches one online appointment from the partners side of the API, parsed into the same type
     * the booking calls return.
     */
    @GET("/patient/partners/consultation_appointments/online/{id}")
    BookAppointmentResponse getAppointmentOnlineDetail(@Path("id") String id);

    /**
     * PUT of a batch of medical-history changes for the profile in the path.
     */
    @PUT("/profiles/{profile_id}/medical_histories/batch")
    UpdateMedicalHistoryBatchResponse updateMedicalHistoryBatch(@Path("profile_id") String profileId,
                                                                @Body UpdateMedicalHistoryBatchRequest updateMedicalHistoryBatchRequest);

    /**
     * Batch removal of vaccinations is a POST to a batch path with a VaccinationDeleteRequest
     * body.
     */
    @POST("/profiles/{profile_id}/vaccinations/batch")
    VaccineDeleteResponse deleteBatchVaccination(@Path("profile_id") String profileId,
                                                 @Body VaccinationDeleteRequest vaccinationDeleteRequest);

    /**
     * Distances follow the same batch-create pattern and result type as the steps, calories,
     * sleeps and heart-rate uploads.
     */
    @POST("/distances/batch-create")
    AddSurgeryResponse sendDistance(@Body AddDistanceRequest addDistanceRequest);

    @GET("/programs")
    ProgramModel getProgram();

    @GET("/reminders/nearby-reminder/{profile_id}")
    BaseNearbyAdsResponse getNearbyReminder(@Path("profile_id") String profileId);

    /**
     * Same path shape and response type as getNearbyReminder; only the route name selects the
     * variant that includes ads.
     */
    @GET("/reminders/nearby-reminder-with-ads/{profile_id}")
    BaseNearbyAdsResponse getNearbyReminderWithAds(@Path("profile_id") String profileId);
}
