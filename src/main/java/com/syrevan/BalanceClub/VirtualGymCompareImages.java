/*
 * Shows a screen where a member's body photos can be compared side by side in two slots, each with
 * a frontal and a profile image plus notes. onResume calls getAllImages, which downloads the
 * member's records and fills the ordered key list datas and the map data; configSpinners then
 * wires the two selector buttons and picks default records. setSelectedIndex1 and
 * setSelectedIndex2 turn a list index into image URLs, notes and delete-button visibility for
 * their slot. A delete goes from deleteImageConfirmation to deleteIndex, which removes the record
 * on the server, renumbers the local keys and shifts both slot indices. All network calls send the
 * access token saved in shared preferences.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualGymCompareImages extends CustomAppCompatActivity {


    /**
     * Display keys in the order the server returned them; a list position is the index that the
     * selector dialogs and both slots use.
     */
    private ArrayList<String> datas;
    private int numSocio;
    /**
     * Maps each display key to five strings: frontal path, profile path, observations, formatted
     * date and record id, in that order.
     */
    private HashMap<String, String[]> data;
    /**
     * Parses dates in the server's yyyy-MM-dd HH:mm:ss form; dateFormatDisplay rewrites them as
     * dd-MM-yyyy HH:mm:ss for the keys.
     */
    private SimpleDateFormat dateFormatDataBase;
    private SimpleDateFormat dateFormatDisplay;

    private TextView buttonSelectImage1;
    private TextView buttonSelectImage2;
    private ImageView imageViewFrontal1;
    private ImageView imageViewProfile1;
    private ImageView imageViewFrontal2;
    private ImageView imageViewProfile2;
    private ImageButton buttonDeleteImage1;
    private ImageButton buttonDeleteImage2;

    /**
     * Notes of the record in slot 1; null means no record is chosen, and an empty string means the
     * record has no notes.
     */
    private String obs1;
    private LinearLayout linearLayoutObs1;

    private String obs2;
    private LinearLayout linearLayoutObs2;

    //variaveis de sistema
    public ProgressBuilder progressDialog;

    public void onCreate (Bundle icicle) {
        super.onCreate(icicle);
        // The progress dialog is created before anything else because getAllImages and onDestroy
        // both use it.
        progressDialog = new ProgressBuilder(this,getString(R.string.VirtualGymTaskEditorActivity_21));
        progressDialog.showProgressDialog();
        setContentView(R.layout.compare_images);

        // Must follow setContentView, because it looks up views in that layout and resets both
        // slots to their empty state.
        importarAssets();
        LayoutUtilities.correctRotation(this);

        Bundle extras = getIntent().getExtras();
        // Member number that is sent with the fetch request and passed on to the add-images
        // screen.
        this.numSocio = extras.getInt("numSocio");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.imagens_corporais));

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        progressDialog.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the records on every resume, so images added on the add-images screen appear
        // when the user returns here.
        getAllImages();
    }

    //options****************************************************************************************************************************************************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.compare_images_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Integer id = item.getItemId();
        // The up arrow closes this screen without reloading anything.
        if (id == android.R.id.home){finish(); return true;}

        if (item.getItemId() == R.id.itemAddImage) {
            // The member number is passed so the add-images screen stores new photos for the same
            // member.
            Intent VirtualGymAddImages = new Intent(getApplicationContext(),VirtualGymAddImages.class);
            VirtualGymAddImages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VirtualGymAddImages.putExtra("numSocio",numSocio);
            startActivity(VirtualGymAddImages);
        }


        return super.onOptionsItemSelected(item);
    }












    //WEB SERVICES

    public void getAllImages(){
        progressDialog.showProgressDialog();
        // Both collections are replaced before the request is sent, so old keys never mix with the
        // new response.
        datas = new ArrayList<>();
        data = new HashMap<>();
        RequestParams params = new RequestParams();
        params.put("numSocio", this.numSocio);
        SharedPreferences STPNew = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        String token = STPNew.getString("accessToken", "accessToken");
        // RestClient.currentToken is a static field, so the token set here is the one used by this
        // request.
        RestClient.currentToken = token;
        RestClient.get("apiUsers.php?method=getAllClientImagesOfBody", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                String obj = "";
                try {obj = new String(response, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                try {

                    JSONObject obj1 = new JSONObject(obj);
                    // Only a flag value of 1 counts as success; any other value shows the error
                    // dialog, which leaves the screen when closed.
                    Integer success = Integer.valueOf(obj1.getInt("successGetAllClientImagesOfBody"));
                    if (success == 1) {
                        JSONArray images = new JSONArray();
                        // If the array key is absent, the loop runs zero times and configSpinners
                        // gets an empty list, so both slots keep their empty state.
                        if (obj1.has("getAllClientImagesOfBody")){images = obj1.getJSONArray("getAllClientImagesOfBody");}
                        Integer registo = 0;
                        for (int i = 0; i < images.length(); i++) {
                            registo = registo + 1;
                            JSONObject objArray = (JSONObject) images.get(i);
                            String date = objArray.getString("data_registo");
                            // If parsing fails, the raw server string is kept as the date and the
                            // record is still added.
                            try {date = dateFormatDisplay.format(dateFormatDataBase.parse(objArray.getString("data_registo")));} catch (ParseException e) {e.printStackTrace();}

                            // The running counter makes every key unique even when two records
                            // share a date, e.g. "<registo> 1\n<date>" and "<registo> 2\n<date>".
                            String key = getString(R.string.registo) + " " + registo + "\n" + date;
                            datas.add(key);
                            String[] arrayData = {
                                    objArray.getString("path_imagemFrontal"),
                                    objArray.getString("path_imagemPerfil"),
                                    objArray.getString("observacoes"),
                                    date,
                                    objArray.getString("idClientes_imagens_corporais")};
                            data.put(key, arrayData);

                        }
                        // Runs only after both collections are complete, because it reads datas to
                        // choose default selections.
                        configSpinners();

                    } else {
                        showAlertDialogErrorMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), true);
                    }

                } catch (org.json.JSONException e) {e.printStackTrace(); showAlertDialogErrorMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), true);}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressDialog.dismissProgressDialog();
                // Passing true makes the dialog's Ok button leave this screen.
                showAlertDialogErrorMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), true);
            }

        });
    }


    /**
     * currentUrl1 and currentUrl2 hold slot 1's frontal and profile URLs; currentUrl3 and
     * currentUrl4 hold slot 2's. null means no image, and zoomPic then opens nothing.
     */
    private String currentUrl1 = null;
    private String currentUrl2 = null;
    private String currentUrl3 = null;
    private String currentUrl4 = null;
    /**
     * Selected list index for each slot, with -1 meaning none; deleteIndex compares these with the
     * deleted index to shift or clear them.
     */
    int selectedIndex1 = -1;
    Integer selectedIndex2 = -1;

    /**
     * Shows one record in slot 1, or with -1 restores the placeholder text, default pictures and
     * hidden delete button; other indices must be valid positions in datas.
     */
    public void setSelectedIndex1(int id) {
        selectedIndex1 = id;

        if (id == -1) {
            buttonSelectImage1.setText(R.string.VirtualGymCompareImages_3);
            this.currentUrl1 = null;
            this.currentUrl2 = null;
            this.obs1 = null;

            buttonDeleteImage1.setVisibility(View.GONE);
            imageViewFrontal1.setImageResource(R.drawable.body_evaluation);
            imageViewProfile1.setImageResource(R.drawable.body_evaluation);
        }

        else {
            String key = datas.get(id);
            buttonSelectImage1.setText(key);

            String[] currentSit = data.get(key);
            // URL is the images base constant plus the stored path plus ".jpg"; the same URLs are
            // used later when a picture is tapped to zoom.
            this.currentUrl1 = ConstantsNew.AMAZON_BODY_IMAGES_URL + currentSit[0] + ".jpg";
            this.currentUrl2 = ConstantsNew.AMAZON_BODY_IMAGES_URL + currentSit[1] + ".jpg";
            try {
                // Picasso shows the progress animation while loading and the default body picture
                // if the load fails; exceptions raised here are ignored.
                Picasso.get().load(currentUrl1).error(R.drawable.body_evaluation).placeholder(R.drawable.progress_animation).into(imageViewFrontal1);
                Picasso.get().load(currentUrl2).error(R.drawable.body_evaluation).placeholder(R.drawable.progress_animation).into(imageViewProfile1);
            } catch (Exception ex) {}
            this.obs1 = currentSit[2];

            // The delete button is visible only while the slot holds a record, so
            // deleteImageConfirmation never acts on an empty slot.
            buttonDeleteImage1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same logic as setSelectedIndex1, but it drives slot 2's views, currentUrl3, currentUrl4 and
     * obs2.
     */
    public void setSelectedIndex2(int id) {
        selectedIndex2 = id;

        if (id == -1) {
            buttonSelectImage2.setText(R.string.VirtualGymCompareImages_3);
            this.currentUrl3 = null;
            this.currentUrl4 = null;
            this.obs2 = null;

            buttonDeleteImage2.setVisibility(View.GONE);
            imageViewFrontal2.setImageResource(R.drawable.body_evaluation);
            imageViewProfile2.setImageResource(R.drawable.body_evaluation);
        }

        else {
            String key = datas.get(id);
            buttonSelectImage2.setText(key);

            String[] currentSit = data.get(key);
            this.currentUrl3 = ConstantsNew.AMAZON_BODY_IMAGES_URL + currentSit[0] + ".jpg";
            this.currentUrl4 = ConstantsNew.AMAZON_BODY_IMAGES_URL + currentSit[1] + ".jpg";
            try {
                Picasso.get().load(currentUrl3).error(R.drawable.body_evaluation).placeholder(R.drawable.progress_animation).into(imageViewFrontal2);
                Picasso.get().load(currentUrl4).error(R.drawable.body_evaluation).placeholder(R.drawable.progress_animation).into(imageViewProfile2);
            } catch (Exception ex) {}
            this.obs2 = currentSit[2];

            buttonDeleteImage2.setVisibility(View.VISIBLE);
        }
    }

    /*************************************************************
     *
     * CONFIGURAR SPINNERS
     * carregar os dados na spinner
     * configurar eventos para alterar os dados da grelha
     */
    public void configSpinners() {

        // Listeners are set again after each load, replacing the old ones; the dialog items are
        // read from datas when clicked, so they match the list as it is after a delete.
        buttonSelectImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymCompareImages.this);
                builder.setTitle(R.string.VirtualGymCompareImages_2)
                        .setItems(datas.toArray(new CharSequence[datas.size()]), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's position, and it matches the index in
                                // datas because the items were built from that list in order.
                                setSelectedIndex1(which);
                            }
                        });
                builder.create().show();
            }
        });

        buttonSelectImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymCompareImages.this);
                builder.setTitle(R.string.VirtualGymCompareImages_2)
                        .setItems(datas.toArray(new CharSequence[datas.size()]), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                setSelectedIndex2(which);
                            }
                        });
                builder.create().show();
            }
        });

        //set default index
        if (datas.size() >= 2) {
            setSelectedIndex1(datas.size() - 2);
            setSelectedIndex2(datas.size() - 1);
        } else if (datas.size() == 1) {
            setSelectedIndex1(datas.size() - 1);
            setSelectedIndex1(datas.size() - 1);
        }
    }

    /**
     * type 1 deletes slot 1's record and type 2 deletes slot 2's; no other value does anything
     * when confirmed.
     */
    public void deleteImageConfirmation(final int type) {

        try {
            final Dialog customDialog = LayoutUtilities.getCustomDialog(this);
            ArrayList<String> mButtonsText = new ArrayList<>();
            ArrayList<Integer> mDrawableResId = new ArrayList<>();
            ArrayList<String> mDrawableColor = new ArrayList<>();
            ArrayList<OnClickListener> mButtonCallBack = new ArrayList<>();
            ArrayList<Integer> mTag = new ArrayList<>();

            mButtonsText.add(getString(R.string.yes));
            mDrawableResId.add(R.drawable.dialog_button_white_background);
            mDrawableColor.add("#121212");
            mButtonCallBack.add(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slot index is read when Yes is tapped, not when the dialog opens, and
                    // the dialog is handed on so it stays open until the delete succeeds.
                    if (type == 1) deleteIndex(customDialog, selectedIndex1);
                    else if (type == 2) deleteIndex(customDialog, selectedIndex2);
                }
            });

            mButtonsText.add(getString(R.string.cancel));
            mDrawableResId.add(R.drawable.dialog_button_red_background);
            mDrawableColor.add("#ffffff");
            mButtonCallBack.add(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            // The four list arguments are read by position, so entry 0 of each list is the Yes
            // button and entry 1 the Cancel button.
            LayoutUtilities.showMessageDialog(LayoutInflater.from(this),"",getString(R.string.delete_compare_img),"#b4b4b4",
                    mButtonsText,mDrawableResId,mDrawableColor,mButtonCallBack,mTag,false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteIndex(final Dialog customDialog, final int index) {

        progressDialog.showProgressDialog();
        RequestParams params = new RequestParams();
        // Sends the server record id, element 4 of the record array, for the given list index.
        params.put("id", data.get(datas.get(index))[4]);
        SharedPreferences STPNew = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        String token = STPNew.getString("accessToken", "accessToken");
        RestClient.currentToken = token;
        RestClient.get("apiUsers.php?method=deleteClientImagesOfBody", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                String obj = "";
                try {obj = new String(response, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                try {

                    JSONObject obj1 = new JSONObject(obj);
                    Integer success = Integer.valueOf(obj1.getInt("successDeleteClientImagesOfBody"));
                    if (success == 1) {
                        // The map entry has to be removed first, because its key is taken from the
                        // list entry that is removed on the next line.
                        data.remove(datas.get(index));
                        datas.remove(index);
                        ArrayList<String> datasNEW = new ArrayList<>();
                        HashMap<String, String[]> dataNEW = new HashMap<>();
                        Integer registo = 0;
                        // Keys are renumbered from 1, using the stored date: from records 1, 2 and
                        // 3, deleting index 1 leaves "<registo> 1" and "<registo> 2".
                        for (Iterator<String> iter = datas.iterator(); iter.hasNext(); ) {
                            String key = iter.next();
                            String[] sit = data.get(key);
                            registo =  registo + 1;
                            String nEWkey = getString(R.string.registo) + " " + registo + "\n" + sit[3];
                            datasNEW.add(nEWkey);
                            dataNEW.put(nEWkey, sit);
                        }
                        // Both fields are replaced together, so the selector dialogs and
                        // setSelectedIndex calls below use the renumbered keys.
                        datas = datasNEW;
                        data = dataNEW;

                        //ter a certeza que a spinner é reconfigurada
                        if (selectedIndex1 == index) setSelectedIndex1(-1);
                        else if (selectedIndex1 > index) setSelectedIndex1(selectedIndex1 - 1);
                        if (selectedIndex2 == index) setSelectedIndex2(-1);
                        else if (selectedIndex2 > index) setSelectedIndex2(selectedIndex2 - 1);

                        // The confirmation dialog closes only on success; on other results it
                        // stays open on top of the message.
                        customDialog.dismiss();
                    }

                    // The server message is shown whenever it is present and not empty, on success
                    // and failure alike; if the key is absent, the generic error is shown instead.
                    if (obj1.has("message")) {
                        if (!obj1.getString("message").equals("")) {
                            showAlertDialogErrorMessage("", obj1.getString("message"), false);
                        }
                    } else {
                        showAlertDialogErrorMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                    }

                } catch (org.json.JSONException e) {e.printStackTrace(); showAlertDialogErrorMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressDialog.dismissProgressDialog();
                // Passing false keeps the user on this screen after the error, so both slots keep
                // their state.
                showAlertDialogErrorMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
            }

        });
    }

    private void importarAssets() {
        // Both formats use the device's default locale.
        dateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        buttonSelectImage1 = (TextView) findViewById(R.id.buttonSelectImage1);
        buttonSelectImage2 = (TextView) findViewById(R.id.buttonSelectImage2);
        imageViewFrontal1 = (ImageView) findViewById(R.id.imageViewFrontal1);
        imageViewProfile1 = (ImageView) findViewById(R.id.imageViewProfile1);
        imageViewFrontal2 = (ImageView) findViewById(R.id.imageViewFrontal2);
        imageViewProfile2 = (ImageView) findViewById(R.id.imageViewProfile2);
        linearLayoutObs1 = (LinearLayout) findViewById(R.id.linearLayoutObs1);
        linearLayoutObs2 = (LinearLayout) findViewById(R.id.linearLayoutObs2);
        buttonDeleteImage1 = (ImageButton) findViewById(R.id.buttonDeleteImage1);
        buttonDeleteImage2 = (ImageButton) findViewById(R.id.buttonDeleteImage2);

        // Puts both slots in their empty state before any data arrives, so taps on notes or
        // pictures work before the first load finishes.
        setSelectedIndex1(-1);
        setSelectedIndex2(-1);

        buttonDeleteImage1.setOnClickListener(new OnClickListener() { public void onClick(View view) { deleteImageConfirmation(1); } });
        buttonDeleteImage2.setOnClickListener(new OnClickListener() { public void onClick(View view) { deleteImageConfirmation(2); } });

        linearLayoutObs1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // A null note means no record is chosen, so the same text as the empty selector
                // button is shown; an empty note shows the no-notes text instead.
                if (obs1 == null) showTextDialogNotes(getString(R.string.VirtualGymCompareImages_3));
                else {
                    if (obs1.equals(""))  showTextDialogNotes(getString(R.string.no_obs));
                    else showTextDialogNotes(obs1);
                }
            }
        });
        linearLayoutObs2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (obs2 == null) showTextDialogNotes(getString(R.string.VirtualGymCompareImages_3));
                else {
                    if (obs2.equals(""))  showTextDialogNotes(getString(R.string.no_obs));
                    else showTextDialogNotes(obs2);
                }
            }
        });

        // Each picture zooms the URL of its own slot and side, read at tap time so it follows the
        // latest selection.
        imageViewFrontal1.setOnClickListener(new OnClickListener() { public void onClick(View view) { zoomPic(currentUrl1); } });
        imageViewProfile1.setOnClickListener(new OnClickListener() { public void onClick(View view) { zoomPic(currentUrl2); } });
        imageViewFrontal2.setOnClickListener(new OnClickListener() { public void onClick(View view) { zoomPic(currentUrl3); } });
        imageViewProfile2.setOnClickListener(new OnClickListener() { public void onClick(View view) { zoomPic(currentUrl4); } });

    }

    /**
     * Opens a title-less dialog showing only the image view; a null URL means the slot is empty,
     * and then nothing opens.
     */
    public void zoomPic(String url){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zoom_pic_dialog);

        ImageView ib_imageViewZoom = (ImageView) dialog.findViewById(R.id.imageViewZoom);
        TextView tv_textViewZoom = (TextView) dialog.findViewById(R.id.textViewZoom);
        ib_imageViewZoom.setVisibility(View.VISIBLE);
        tv_textViewZoom.setVisibility(View.GONE);

        if (url != null) {
            try {
                // Same placeholder and error pictures as the slots, so a failed load still shows
                // the default body picture.
                Picasso.get().load(url).error(R.drawable.body_evaluation).placeholder(R.drawable.progress_animation).into(ib_imageViewZoom);
            } catch (Exception ex) {}
            dialog.show();
        }
    }

    //alert Dialog error message
    private void showAlertDialogErrorMessage(String title, String message, final Boolean voltar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (voltar) onBackPressed();
            }
        });
        builder.create().show();
    }

    /*
    *
    * mostrar mensagom de aviso
    */
    public void showTextDialogNotes(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.text_dialog);
        dialog.setTitle(getString(R.string.label_observacoes));
        ImageView ib_image = (ImageView) dialog.findViewById(R.id.image);
        ib_image.setImageResource(R.drawable.icon_notas);

        TextView tv_text = (TextView) dialog.findViewById(R.id.text);
        tv_text.setText(message);
        tv_text.setTextColor(Color.parseColor("#ffffff"));
        tv_text.setMovementMethod(new ScrollingMovementMethod());

        dialog.show();
    }
}
