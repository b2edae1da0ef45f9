/*
 * Composes a message with a title, content, a category from a spinner, attachments and SMS/email
 * flags, and posts it as JSON. An empty mParam1 starts a new message: the next button goes to the
 * receiver selection screen, and onStart sends once dataManager.action_back reads "SEND". A
 * non-empty mParam1 is the parent id: mParam2 "1" and "2" reply and send straight from this
 * screen, while "3" forwards, prefilled from the selected message, through the selection screen.
 * Sending first uploads files picked on the device, writes the returned ids into datasFile, then
 * builds the payload; success leaves the screen. State is shared through
 * App.getInstance().dataManager: the selected message, the cached category list, the chosen
 * receivers and the back action.
 */
package vn.alleren.ioffice.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.adapters.DH_TaiLieuDinhKemAdapter;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.model.DieuHanh;
import vn.alleren.ioffice.model.DieuHanh_Attachment;
import vn.alleren.ioffice.model.DieuHanh_LoaiThongTin;
import vn.alleren.ioffice.model.DieuHanh_LoaiThongTinContain;
import vn.alleren.ioffice.model.DieuHanh_Receiver;
import vn.alleren.ioffice.model.ItemResponse;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiService;
import vn.alleren.ioffice.ui.base.CustomFragment;
import vn.alleren.ioffice.ui.base.NonScrollListView;
import vn.alleren.ioffice.util.Utility;

public class Fragment_DH_Tao extends CustomFragment {
    private static final String TAG = "Fragment_DH_Tao";
    private String title, noidung;
    /**
     * Category filter passed to the category list request in loadDSLoaiThongTinDH.
     */
    private String category_id = Link.TAG_LOAI_TT_DH;
    /**
     * Sent as tag.id; it stays empty until the spinner reports a selection through ChooseLoaiDS.
     */
    private String tag_id = "";
    private int page = 0;

    private static final int READ_REQUEST_CODE = 1337;
    private List<Integer> arrIdFileLocal = new ArrayList<Integer>();

    DH_TaiLieuDinhKemAdapter adapter;
    /**
     * Categories shown in the spinner, in the same order, so a spinner position indexes straight
     * into this list.
     */
    List<DieuHanh_LoaiThongTin> datas = new ArrayList<DieuHanh_LoaiThongTin>();
    /**
     * Attachments in display order: files picked here (bLocal true, uri set) and, when forwarding,
     * the forwarded message's own attachments; bLocal decides whether an entry is sent as
     * attachment or referenceDocument.
     */
    List<DieuHanh_Attachment> datasFile = new ArrayList<DieuHanh_Attachment>();

    /**
     * Removes an attachment by id when the adapter reports it, then redraws the list and the size
     * label.
     */
    DH_TaiLieuDinhKemAdapter.Listener listener = new DH_TaiLieuDinhKemAdapter.Listener() {
        @Override
        public void ChooseItem(View view, String id) {
            int k = 0;
            // Linear search that stops at the first matching id or at the end; k equal to the size
            // means no match and nothing is removed. For ids ["1","2"] and id "2", k stops at 1
            // and that entry goes.
            while (!(k == datasFile.size() || datasFile.get(k).getId().equals(id))) {
                k++;
            }
            if (k < datasFile.size()) {
                datasFile.remove(k);
            }

            adapter.updateData(datasFile);
            updateTotalSize();
        }
    };
    /**
     * Sent as the sms and email fields; kept on the fragment, so a recreated view shows the last
     * state again.
     */
    private boolean bSms = false;
    private boolean bEmail = false;

    /**
     * Counter for temporary ids of picked files, unique within this fragment; an upload later
     * replaces the id with the server's.
     */
    private int idLocal = 0;
    private static String sType = "*/*";

    /**
     * Replaced by the selected message whenever mParam1 is set; forwarding reads its title,
     * content, attachments and tag.
     */
    private DieuHanh model = new DieuHanh();

    public Fragment_DH_Tao() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment__d_h__tao, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on any empty part of the screen hides the keyboard.
        view.setOnClickListener(v -> Utility.hideSoftKeyboard(getActivity()));

        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());

        view.findViewById(R.id.btn_attachment).setOnClickListener(v -> cmdAddFile());

        // The adapter starts with the current datasFile list; later changes reach it through
        // updateData.
        adapter = new DH_TaiLieuDinhKemAdapter(getContext(), datasFile, listener);
        NonScrollListView lisview = view.findViewById(R.id.list_ykien);
        lisview.setAdapter(adapter);

        ImageButton btnSMS = view.findViewById(R.id.btn_check_sms);
        btnSMS.setOnClickListener(v -> cmdUpdateSms(v, !bSms));
        // Both checkbox images are drawn from the flags each time the view is made, so they match
        // what will be sent.
        if (bSms)
            btnSMS.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        else
            btnSMS.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));

        ImageButton btnEmail = view.findViewById(R.id.btn_check_email);
        btnEmail.setOnClickListener(v -> cmdUpdateEmail(v, !bEmail));
        if (bEmail)
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        else
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));

        // Mode dispatch: empty mParam1 means a new message; otherwise mParam2 "1" replies, "2"
        // replies to all and "3" forwards. Each handler wires btn_next, so it must run after the
        // view exists.
        if (mParam1 == null || mParam1.isEmpty()) {
            Log.i(TAG, "Tao moi dieu hanh");
            proccessTaoMoi();
        } else {
            // Taken before the mode handlers run because forwarding fills the fields from it.
            model = App.getInstance().dataManager.selected_dieu_hanh;
            if (mParam2.equals("1")) {
                proccessPhanHoi(mParam1);
            }
            if (mParam2.equals("2")) {
                processPhanHoiAll(mParam1);
            }
            if (mParam2.equals("3")) {
                processChuyenTiep(mParam1);
            }
        }

        // The category list is cached in dataManager and fetched only while the cache is empty.
        // It comes after model is taken, because a forward preselects model's category.
        if (App.getInstance().dataManager.listTTDieuHanh.size() == 0) {
            loadDSLoaiThongTinDH();
        } else {
            datas = App.getInstance().dataManager.listTTDieuHanh;
            updateUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back from the selection screen with "SEND" triggers the upload and send. The flag
        // is cleared first, so a later onStart does not send the same message twice.
        if (App.getInstance().dataManager.action_back.equals("SEND")) {
            Log.i(TAG, "SEND NHA");
            App.getInstance().dataManager.action_back = "";
            processUploadFile();
        }
    }

    private void cmdNext() {
        // Empty title stops here with no message; content may be empty.
        String tieude = ((EditText) getView().findViewById(R.id.txt_tieude)).getText().toString().trim();
        String noidung = ((EditText) getView().findViewById(R.id.txt_noidung)).getText().toString().trim();
        if (tieude.isEmpty()) return;
        title = tieude;
        this.noidung = noidung;

        Utility.hideSoftKeyboard(App.getInstance().cur_activiy);

        // onStart and cmdCallApiSendData read these two values later, so they start cleared and
        // nothing from an earlier run is reused.
        App.getInstance().dataManager.arr_data_back = null;
        App.getInstance().dataManager.action_back = "";
        NavHostFragment.findNavController(this).navigate(R.id.action_fragment_DH_Tao_to_fragment_DH_Chon_DV);
    }

    private void processChuyenTiep(String id) {
        TextView title = getView().findViewById(R.id.document_title);
        title.setText("CHUYỂN TIẾP THÔNG TIN ĐIỀU HÀNH");

        ((EditText) getView().findViewById(R.id.txt_tieude)).setText(model.getTitle());
        // The separator ends in <br/> and the text goes through Html.fromHtml, so the editor shows
        // the old content as formatted text; what gets sent is the edited text read back with
        // getText().toString().
        String noiDung = "---------- Chuyển tiếp thông tin điều hành ---------<br/>" + model.getContent();

        ((EditText) getView().findViewById(R.id.txt_noidung)).setText(Html.fromHtml(noiDung));

        if (model.getAttachment() != null) {
            // datasFile now refers to the model's own list object, so later adds and removes act
            // on that same list.
            datasFile = model.getAttachment();
            adapter.updateData(datasFile);
        }
        // Called even without attachments so the label shows the empty-state text.
        updateTotalSize();

        getView().findViewById(R.id.btn_next).setOnClickListener(v -> cmdNext());
    }

    private void proccessTaoMoi() {
        getView().findViewById(R.id.btn_next).setOnClickListener(v -> cmdNext());
    }

    private void proccessPhanHoi(String parent_id) {
        TextView title = getView().findViewById(R.id.document_title);
        title.setText("PHẢN HỒI THÔNG TIN ĐIỀU HÀNH");

        // Replies skip the selection screen: the receivers come from the selected message in
        // cmdCallApiSendData.
        getView().findViewById(R.id.btn_next).setOnClickListener(v -> sendData());
    }

    private void processPhanHoiAll(String parent_id) {
        TextView title = getView().findViewById(R.id.document_title);
        title.setText("PHẢN HỒI TẤT CẢ THÔNG TIN ĐIỀU HÀNH");

        getView().findViewById(R.id.btn_next).setOnClickListener(v -> sendData());
    }

    /**
     * Same title check as cmdNext, but sends directly instead of navigating.
     */
    private void sendData() {
        Utility.hideSoftKeyboard(App.getInstance().cur_activiy);
        String tieude = ((EditText) getView().findViewById(R.id.txt_tieude)).getText().toString().trim();
        String noidung = ((EditText) getView().findViewById(R.id.txt_noidung)).getText().toString().trim();
        if (tieude.isEmpty()) return;
        title = tieude;
        this.noidung = noidung;

        processUploadFile();
    }

    /**
     * arrIdFileLocal holds indexes into datasFile of entries that have a uri, meaning files picked
     * on this device. One such file goes to uploadFile, several go to uploadMultipleFiles in one
     * request, and none skips straight to sending. An upload failure, or an error status, only logs,
     * so the message is not sent. The indexes assume datasFile is not changed until the upload
     * callback runs.
     */
    private void processUploadFile() {
        // Rebuilt on every send, so indexes from an earlier attempt never carry over.
        arrIdFileLocal.clear();
        if (datasFile != null && datasFile.size() > 0) {
            for (int i = 0; i < datasFile.size(); i++) {
                if (datasFile.get(i).uri != null) {
                    arrIdFileLocal.add(i);
                }
            }
        }

        if (arrIdFileLocal.size() == 1) {
            // The whole file is read into memory through readFile before the request is made.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
                    readFile(datasFile.get(arrIdFileLocal.get(0)).uri));

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", datasFile.get(arrIdFileLocal.get(0)).getFilename(), requestFile);

            ((MainActivity) App.getInstance().cur_activiy).showWating();
            // The single-file endpoint takes the part, the current user's id and a fixed name
            // value; the answer is one item whose id becomes the attachment id.
            ApiClient.getClient(getContext(), Link.API).create(ApiService.class)
                    .uploadFile(body, App.getInstance().dataManager.curUser.getId(), "fileName")
                    .enqueue(new Callback<ItemResponse>() {
                        @Override
                        public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                            ((MainActivity) App.getInstance().cur_activiy).hideWating();
                            // An error status has no body and is a failed upload, as in onFailure.
                            if (!response.isSuccessful()) {
                                Log.e(TAG, response.toString());
                                return;
                            }
                            Log.i(TAG, "Upload file ok");
                            ItemResponse itemResponse = response.body();
                            handleUploadSingleFile(itemResponse);
                        }

                        @Override
                        public void onFailure(Call<ItemResponse> call, Throwable t) {
                            ((MainActivity) App.getInstance().cur_activiy).hideWating();
                            Log.e(TAG, t.toString());
                            // The failed call is cancelled and nothing is sent; the input stays on
                            // screen for another try.
                            call.cancel();
                        }
                    });
        }

        if (arrIdFileLocal.size() > 1) {
            ApiService api = ApiClient.getClient(getContext(), Link.API).create(ApiService.class);

            // one part per local file
            MultipartBody.Part[] requestMap = new MultipartBody.Part[arrIdFileLocal.size()];

            // Parts are built in the order of arrIdFileLocal; handleUploadMultiFile assumes the
            // reply list comes back in this same order.
            for (int i = 0; i < arrIdFileLocal.size(); i++) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
                        readFile(datasFile.get(arrIdFileLocal.get(i)).uri));

                // MultipartBody.Part is used to send also the actual filename
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", datasFile.get(arrIdFileLocal.get(i)).getFilename(), requestFile);
                requestMap[i] = body;
            }

            ((MainActivity) App.getInstance().cur_activiy).showWating();
            api.uploadMultipleFiles(App.getInstance().dataManager.curUser.getId(), requestMap)
                    .enqueue(new Callback<List<DieuHanh_Attachment>>() {
                        @Override
                        public void onResponse(Call<List<DieuHanh_Attachment>> call, Response<List<DieuHanh_Attachment>> response) {
                            ((MainActivity) App.getInstance().cur_activiy).hideWating();
                            Log.i(TAG, "Upload multi " + response.toString());
                            // An error status has no body and is a failed upload, as in onFailure.
                            if (!response.isSuccessful()) return;
                            List<DieuHanh_Attachment> attachmentReplys = response.body();
                            handleUploadMultiFile(attachmentReplys);
                        }

                        @Override
                        public void onFailure(Call<List<DieuHanh_Attachment>> call, Throwable t) {
                            ((MainActivity) App.getInstance().cur_activiy).hideWating();
                            Log.e(TAG, t.toString());
                            call.cancel();
                        }
                    });
        }

        // No picked files: datasFile holds only entries that already have server ids, so the
        // message goes out at once.
        if (arrIdFileLocal.size() == 0) {
            cmdCallApiSendData();
        }

    }

    /** The bytes of a picked file, read through the content resolver. */
    private byte[] readFile(Uri uri) {
        // try-with-resources closes the stream. An IOException is rethrown unchecked, so a read
        // failure leaves processUploadFile before any request is queued.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handleUploadMultiFile(List<DieuHanh_Attachment> attachmentReplys) {
        // Matching counts: ids are assigned by position. For arrIdFileLocal [0,2] and replies
        // [a,b], datasFile[0] gets a and datasFile[2] gets b.
        if (attachmentReplys.size() == arrIdFileLocal.size()) {
            for (int i = 0; i < arrIdFileLocal.size(); i++) {
                datasFile.get(arrIdFileLocal.get(i)).setId(attachmentReplys.get(i).getId());
            }
        } else {
            // Mismatched counts: every local entry is dropped, since positions cannot be paired.
            // The message is still sent, with only the entries not marked bLocal.
            for (Iterator<DieuHanh_Attachment> it = datasFile.iterator(); it.hasNext(); ) {
                DieuHanh_Attachment f = it.next();
                if (f.bLocal) {
                    it.remove();
                }
            }
        }
        cmdCallApiSendData();
    }

    private void handleUploadSingleFile(ItemResponse itemResponse) {
        // Index 0 is the only local file in this path; its counter id is swapped for the server id
        // before the payload is built.
        datasFile.get(arrIdFileLocal.get(0)).setId(itemResponse.getId());
        cmdCallApiSendData();
    }

    private void cmdCallApiSendData() {
        // Payload: type, title, tag, content, attachment and referenceDocument id lists, sms,
        // email and creator; replies also get parent and their own receiver list.
        JSONObject data = new JSONObject();
        JSONObject parent = new JSONObject();
        JSONObject tag = new JSONObject();
        JSONObject creator = new JSONObject();
        JSONObject account = new JSONObject();

        JSONArray listFile = new JSONArray();
        JSONArray listFileRefer = new JSONArray();

        try {
            // type is always 1 here.
            data.put("type", 1);
            data.put("title", title);
            tag.put("id", tag_id);
            data.put("tag", tag);
            data.put("content", noidung);

            // Two passes split datasFile by bLocal. Local entries hold server ids by this point,
            // because upload handling runs first.
            for (int i = 0; i < datasFile.size(); i++) {
                if (datasFile.get(i).bLocal) {
                    JSONObject file = new JSONObject();
                    file.put("id", datasFile.get(i).getId());
                    listFile.put(file);
                }
            }
            data.put("attachment", listFile);

            for (int i = 0; i < datasFile.size(); i++) {
                if (!datasFile.get(i).bLocal) {
                    JSONObject file = new JSONObject();
                    file.put("id", datasFile.get(i).getId());
                    listFileRefer.put(file);
                }
            }
            data.put("referenceDocument", listFileRefer);


            data.put("sms", bSms);
            data.put("email", bEmail);

            // Creator data comes from curUser and the account data from curUserAuth, nested as
            // creator.account.
            creator.put("id", App.getInstance().dataManager.curUser.getId());
            creator.put("fullname", App.getInstance().dataManager.curUser.getFullname());
            account.put("id", App.getInstance().dataManager.curUserAuth.getAccountId());
            account.put("username", App.getInstance().dataManager.curUserAuth.getPreferredUsername());
            creator.put("account", account);
            data.put("creator", creator);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a non-empty mParam1 adds "parent" and a mode-specific receiver list, as in
        // onViewCreated; a new message takes the receivers chosen on the selection screen.
        if (mParam1 != null && !mParam1.isEmpty()) {
            try {
                parent.put("id", mParam1);
                data.put("parent", parent);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // A reply goes only to the creator of the selected message.
            if (mParam2.equals("1")) {
                JSONArray receivers = new JSONArray();

                JSONObject receiver = new JSONObject();
                JSONObject user = new JSONObject();

                try {
                    user.put("id", App.getInstance().dataManager.selected_dieu_hanh.getCreator().getId());
                    user.put("fullname", App.getInstance().dataManager.selected_dieu_hanh.getCreator().getFullname());
                    receiver.put("user", user);
                    receivers.put(receiver);
                    data.put("receiver", receivers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reply-all puts the creator first, then every receiver except the current user.
            // Creator C with receivers [me, B] gives [C, B]; if the creator is also a receiver, it
            // appears twice.
            if (mParam2.equals("2")) {
                JSONArray receivers = new JSONArray();
                try {
                    JSONObject receiver1 = new JSONObject();
                    JSONObject user1 = new JSONObject();

                    user1.put("id", App.getInstance().dataManager.selected_dieu_hanh.getCreator().getId());
                    user1.put("fullname", App.getInstance().dataManager.selected_dieu_hanh.getCreator().getFullname());
                    receiver1.put("user", user1);
                    receivers.put(receiver1);

                    String uerID = App.getInstance().dataManager.curUser.getId();
                    for (int i = 0; i < App.getInstance().dataManager.selected_dieu_hanh.getReceiver().size(); i++) {
                        DieuHanh_Receiver rec = App.getInstance().dataManager.selected_dieu_hanh.getReceiver().get(i);
                        if(!rec.getUser().getId().equals(uerID)) {
                            JSONObject receiver = new JSONObject();

                            JSONObject user = new JSONObject();
                            user.put("id", rec.getUser().getId());
                            user.put("fullname", rec.getUser().getFullname());
                            receiver.put("user", user);
                            receivers.put(receiver);
                        }
                    }

                    data.put("receiver", receivers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A forward, like a new message, sends the receivers picked on the selection screen.
            if (mParam2.equals("3")) {
                try {
                    data.put("receiver", App.getInstance().dataManager.arr_data_back);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                data.put("receiver", App.getInstance().dataManager.arr_data_back);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logs the full payload, user ids and names included.
        Log.i(TAG, "Send data: " + data.toString());

        cmdSendThongTinDieuHanh(data.toString());
    }

    private void cmdSendThongTinDieuHanh(String data) {
        ((MainActivity) App.getInstance().cur_activiy).showWating();
        // The payload goes to guiThongTinDieuHanh as one JSON string.
        ApiClient.getClient(getContext(), Link.API)
                .create(ApiService.class)
                .guiThongTinDieuHanh(data)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ((MainActivity) App.getInstance().cur_activiy).hideWating();
                        // An error status is a failed send, as in onFailure: the input stays.
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.toString());
                            return;
                        }
                        Log.i(TAG, "Send thong tin dieu hanh thanh cong");
                        // The screen may be gone by now; then there is nothing to leave.
                        if (getView() == null) return;
                        handleSendSuccess();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ((MainActivity) App.getInstance().cur_activiy).hideWating();
                        Log.e(TAG, t.toString());
                        call.cancel();
                    }
                });
    }

    /**
     * Success leaves the screen through cmdBack, the same path as the back button.
     */
    private void handleSendSuccess() {
        cmdBack();
    }

    private void cmdAddFile() {
        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Accept documents of any type.
        intent.setType(sType);

        // The picked document comes back in onActivityResult under READ_REQUEST_CODE.
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Called with the negated flag, so each tap toggles it and swaps the image to match.
     */
    private void cmdUpdateSms(View view, boolean checked) {
        ImageButton btnSMS = (ImageButton) view;
        bSms = checked;
        if (bSms)
            btnSMS.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        else
            btnSMS.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
    }

    private void cmdUpdateEmail(View view, boolean checked) {
        ImageButton btnEmail = (ImageButton) view;
        bEmail = checked;
        if (bEmail)
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox_checked));
        else
            btnEmail.setImageDrawable(getContext().getDrawable(R.drawable.checkbox));
    }

    /**
     * Asks for the first page of up to Link.MAX_ITEM categories; a failure only logs and leaves
     * the spinner empty.
     */
    private void loadDSLoaiThongTinDH() {
        ((MainActivity) getActivity()).showWating();
        ApiClient.getClient(getContext(), Link.API)
                .create(ApiService.class)
                .getLoaiThongTinDieuHanh(category_id, 0, Link.MAX_ITEM)
                .enqueue(new Callback<DieuHanh_LoaiThongTinContain>() {
                    @Override
                    public void onResponse(Call<DieuHanh_LoaiThongTinContain> call, Response<DieuHanh_LoaiThongTinContain> response) {
                        // The screen may be gone by now, so the activity is taken from App.
                        ((MainActivity) App.getInstance().cur_activiy).hideWating();
                        Log.i(TAG, call.request().url().toString());
                        // An error status has no body and is a failed load, as in onFailure.
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.toString());
                            return;
                        }
                        // Without the view there is no spinner to fill; a new view loads again.
                        if (getView() == null) return;
                        DieuHanh_LoaiThongTinContain contain = response.body();
                        // A body with no content is handled by handleDSLoaiThongTin's empty check.
                        handleDSLoaiThongTin(contain.getContent());
                    }

                    @Override
                    public void onFailure(Call<DieuHanh_LoaiThongTinContain> call, Throwable t) {
                        ((MainActivity) App.getInstance().cur_activiy).hideWating();
                        Log.i(TAG, call.request().url().toString());
                        Log.e(TAG, t.toString());
                    }
                });
    }

    private void handleDSLoaiThongTin(List<DieuHanh_LoaiThongTin> data) {
        // A null or empty list is not cached, so the cache stays empty and the next view requests
        // it again.
        if (data == null || data.size() == 0) return;

        // Cached on dataManager, so later screens fill the spinner without a request.
        App.getInstance().dataManager.listTTDieuHanh = data;
        datas = data;
        updateUI();
    }

    private void updateUI() {
        // Rebuilds names and adapter from datas every time; called from both the cache path and
        // the network path.
        Spinner spinner = getView().findViewById(R.id.spinner_loai_thong_tin);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {
            categories.add(datas.get(i).getName());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.cus_spinner_tinnhan, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.cus_spinner_tinnhan_drop);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        // Spinner click listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ChooseLoaiDS(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only a forward preselects the original message's category; with no match or no tag, the
        // spinner keeps its default.
        if (mParam1 != null && !mParam1.isEmpty()) {
            if (mParam2.equals("3")) {
                if (model.getTag() != null && model.getTag().getId() != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getId().equals(model.getTag().getId())) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void ChooseLoaiDS(int position) {
        // Position maps directly into datas because the spinner names were added in that order.
        tag_id = datas.get(position).getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Other request codes, a cancelled picker or missing data leave the list unchanged.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // The provider's DISPLAY_NAME and SIZE columns give the name and size; moveToFirst
                // moves onto the single result row.
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

                // get columns names & positions
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();// jump to the actual data

                // Incremented before use, so the first pick gets id "1", the next "2".
                idLocal++;
                // convert column parameters to corresponding type; a provider that does not know
                // the size reports null, and the file then counts 0 bytes.
                String size = cursor.getString(sizeIndex);
                Long fileSize1 = size == null ? 0L : Long.valueOf(size);
                String name = cursor.getString(nameIndex);
                cursor.close();
                DieuHanh_Attachment newFile = new DieuHanh_Attachment();
                newFile.bLocal = true;
                newFile.setId(String.valueOf(idLocal));
                // The extension comes from the display name through Utility.getExtFileOpen.
                newFile.setExtension(Utility.getExtFileOpen(name));
                newFile.setFilename(name);
                newFile.setSize(fileSize1.intValue());
                newFile.uri = uri;
                // The uri marks this entry for upload in processUploadFile; its counter id is
                // replaced once the upload answers.
                datasFile.add(newFile);

                adapter.updateData(datasFile);

                updateTotalSize();
            }
        }
    }

    /**
     * Label text: the count and the formatted total of getSize, or a plain label when the list is
     * empty. Two files of 1000 and 2000 bytes show 2 and getStringSize(3000).
     */
    private void updateTotalSize() {
        String lbl = "";
        if (datasFile != null && datasFile.size() > 0) {
            int size = 0;
            for (int i = 0; i < datasFile.size(); i++) {
                size += datasFile.get(i).getSize();
            }

            lbl = datasFile.size() + " file đính kèm   ( " + Utility.getStringSize(size) + " )";
        } else {
            lbl = "File đính kèm";
        }
        TextView lbl6 = getView().findViewById(R.id.lbl_6);
        lbl6.setText(lbl);
    }
}
