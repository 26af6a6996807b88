/*
 * Shared behaviour for the app's activities: it applies the saved language on creation, paints a
 * scaled background, and runs content synchronization. A sync downloads an Info through
 * InfoRequest. PersistTask then, on a worker thread, calls InfoItemBo.begin and
 * deleteAllinTrasaction, writes the item tree and its attributes, and stores the language mode and
 * sync time. Back on the main thread it dismisses progress, notifies the SincroTaskListener and
 * requests audio files. runCheckNewData schedules a delayed check that fetches and stashes new
 * Info once the configured interval has passed, then applies it through update. Contact actions
 * open an intent directly, offer a chooser, or show a Snackbar.
 */
package com.pritelio.turismo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.pritelio.turismo.BuildConfig;
import com.pritelio.turismo.R;
import com.pritelio.turismo.bo.InfoAttributeBo;
import com.pritelio.turismo.bo.InfoBo;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.Info;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.request.InfoRequest;
import com.pritelio.turismo.request.ManagerRequest;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.IntentUtils;
import com.pritelio.turismo.util.MySharedPref;
import com.pritelio.turismo.util.UtilsApp;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AppBaseActivity extends BaseActivity{

    /**
     * Wait before checkNewData runs, in milliseconds: 2 * 1000 = 2000.
     */
    private static final long DELAY_CHECK_NEW_DATA = (2 * 1000); //2 segundos

    private static final String TAG = "AppBaseActivity";
    /**
     * One handler shared by every subclass instance; runCheckNewData posts through it.
     */
    private static Handler HANDLER = new Handler();

    private Context context;
    private MySharedPref mySharedPref;

    /**
     * Static, so shared by all activities: null until the first onCreate, reset to false by each
     * onCreate, set to true by update, and set back to false at the end of
     * PersistTask.onPostExecute.
     */
    public static Boolean FLAG_SYNC;

    /**
     * On OK this stops the player service and then finishes only this activity; Cancel just closes
     * the dialog.
     */
    public void exitApp() {
        new AlertDialog.Builder(this,R.style.AppAlertDialogStyle)
                .setTitle(R.string.confirmar)
                .setMessage(R.string.desea_salir_de_la_aplicacion)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closePlayerService();
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and mySharedPref must be set before setLanguage, which reads both.
        context = this;
        mySharedPref = new MySharedPref(this);
        setLanguage();

        FLAG_SYNC = false;

    }


    /**
     * Maps the stored mode to a language code. "turismo_en" gives en and "turismo_por" gives pt;
     * anything else keeps es. Matching ignores case, so "TURISMO_EN" also gives en.
     */
    private void setLanguage(){
        String languageToLoad  = 	"es";

        if(mySharedPref.getCurrentLocale().equalsIgnoreCase("turismo_en")){
            languageToLoad  = 	"en";
        }
        if(mySharedPref.getCurrentLocale().equalsIgnoreCase("turismo_por")){
            languageToLoad  = 	"pt";
        }

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the app resources' configuration in place, so strings and layouts resolved after
        // this call use the chosen language.
        conf.locale = new Locale(languageToLoad.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    public void openInfo(InfoItem i,View view) {
        startActivity(InfoActivity.newIntent(context, i));
    }

    public void openInfoDetail(InfoItem i,View view) {
        startActivity(InfoDetailActivity.newIntent(context, i));
    }

    public void openAjustes(View view) {
        startActivity(SettingsActivity.newIntentAjustes(context));
    }


    /**
     * Runs after the subclass has set its layout; only layouts that contain R.id.rootView get the
     * background image, sized to the display's width and height.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        View rootView = findViewById(R.id.rootView);
        if (rootView != null) {
            Point dimensDisplay = UtilsApp.getDimensDisplay(context);
            ImageUtils.setBackgroundView(context, R.drawable.background, rootView, dimensDisplay.x,dimensDisplay.y);
        }
    }

    /**
     * When showDialogs is set, the progress shown here is dismissed either in the failure branch
     * below or in PersistTask.onPostExecute after a successful download. The listener may be null.
     */
    public void doSincro(final String mode, final SincroTaskListener listener,final boolean showDialogs) {
        if(showDialogs){
            showProgress();
        }
        InfoRequest.get(context, new ManagerRequest.ManagerRequestEntityListener<Info>() {
            @Override
            public void downloaded(Info info) {
                doPersist(mode, info, listener,showDialogs);
            }

            @Override
            public void downloadFailed(VolleyError error) {
                if(showDialogs){
                    showAlert(R.string.error);
                    dismissProgress();
                }
                if (listener != null) {
                    listener.onEndFail();
                }
            }
        });
    }



    /**
     * Each call builds a new PersistTask, because an AsyncTask instance can be executed only once.
     */
    public void doPersist(final String mode, final Info info, final SincroTaskListener listener, boolean showDialogs){
        new PersistTask(mode,info,listener,showDialogs).execute();
    }

    /**
     * Reads the audio attributes back from local storage and requests each file whose data is
     * neither null nor blank; " " trims to length 0 and is skipped. Both callbacks are empty, so
     * individual failures are ignored.
     */
    public void doSincroFiles() {
        //Store files e.g audio
        ArrayList<InfoAttribute> listaAudios = InfoAttributeBo.getAttributesInfoItemAudios(this.context);

        for (int i = 0; i < listaAudios.size(); i++) {
            String fileName = listaAudios.get(i).getData();

            if(fileName!=null && fileName.trim().length()>0){

                InfoRequest.getFile(this.context, fileName, new ManagerRequest.ManagerRequestListener() {
                    @Override
                    public void downloaded() {
                    }

                    @Override
                    public void downloadFailed() {
                    }
                });
            }
        }
    }

    /**
     * Top level of the tree. Only items where isPersistable(mode) is true are saved, together with
     * their six attribute lists and their children. InfoItemBo.end runs after the loop and only
     * when parent is non-null.
     */
    private void persistParentArray(
            ArrayList<InfoItem> parent, String mode){
        if(parent!=null){
            InfoItem infoItem ;
            for(int i = 0; i < parent.size(); i++){
                infoItem = parent.get(i);

                if(infoItem.isPersistable(mode)){
                    InfoItemBo.saveLocal(this.context, infoItem);
                    persistAttributes(infoItem.getId(), infoItem.getAudios());
                    persistAttributes(infoItem.getId(), infoItem.getEmails());
                    persistAttributes(infoItem.getId(), infoItem.getGps());
                    persistAttributes(infoItem.getId(), infoItem.getImages());
                    persistAttributes(infoItem.getId(), infoItem.getPhones());
                    persistAttributes(infoItem.getId(), infoItem.getVideos());

                    persistArrayCategories(infoItem.getChildren());
                }
            }
            InfoItemBo.end();
        }
    }

    /**
     * Second level: every item is saved without the isPersistable filter. Each item then acts as
     * the category for all of its descendants.
     */
    private void persistArrayCategories(ArrayList<InfoItem> parent){
        if(parent!=null){
            InfoItem infoItem ;
            for(int i = 0; i < parent.size(); i++){
                infoItem = parent.get(i);
                InfoItemBo.saveLocal(this.context, infoItem);
                persistAttributes(infoItem.getId(), infoItem.getAudios());
                persistAttributes(infoItem.getId(), infoItem.getEmails());
                persistAttributes(infoItem.getId(), infoItem.getGps());
                persistAttributes(infoItem.getId(), infoItem.getImages());
                persistAttributes(infoItem.getId(), infoItem.getPhones());
                persistAttributes(infoItem.getId(), infoItem.getVideos());

                // Empty when the category has no images. With images [a, b], a's data becomes the
                // URL.
                String categoryUrl = "";
                if (infoItem.getImages()!=null && infoItem.getImages().size()>0) {
                    categoryUrl = infoItem.getImages().get(0).getData();
                }
                //Los hijos se graban con el id y la primera imagen de la categoria
                persistArray(infoItem.getChildren(), infoItem.getId(), categoryUrl);
            }
        }
    }

    /**
     * Every level below the categories, handled recursively. categoryId and categoryUrl are passed
     * down unchanged, so a grandchild is tagged with the second-level category rather than with
     * its direct parent.
     */
    private void persistArray(
            ArrayList<InfoItem> children,String categoryId, String categoryUrl){
        if(children!=null){
            InfoItem infoItem ;
            for(int i = 0; i < children.size(); i++) {
                infoItem = children.get(i);
                //Cada descendiente toma el id y la imagen de la categoria
                infoItem.setCategoryId(categoryId);
                infoItem.setCategoryUrl(categoryUrl);

                InfoItemBo.saveLocal(this.context, infoItem);

                persistAttributes(infoItem.getId(), infoItem.getAudios());
                persistAttributes(infoItem.getId(), infoItem.getEmails());
                persistAttributes(infoItem.getId(), infoItem.getGps());
                persistAttributes(infoItem.getId(), infoItem.getImages());
                persistAttributes(infoItem.getId(), infoItem.getPhones());
                persistAttributes(infoItem.getId(), infoItem.getVideos());

                persistArray(infoItem.getChildren(),categoryId,categoryUrl);
            }
        }
    }



    /**
     * Stamps each attribute with its owner's id before saving. It passes InfoItemBo's static
     * sqliteDao rather than a DAO of its own. A null list is skipped.
     */
    private void persistAttributes(String infoItemId, ArrayList<InfoAttribute> listaInfoAttr){
        if(listaInfoAttr!=null){
            InfoAttribute infoAttr;
            for(int z = 0; z < listaInfoAttr.size(); z++){
                infoAttr = listaInfoAttr.get(z);
                infoAttr.setInfoItemId(infoItemId);
                InfoAttributeBo.saveLocal(this.context,infoAttr,InfoItemBo.sqliteDao);
            }
        }
    }


    public void saveModeLanguage(String languageMode) {
        mySharedPref.setCurrentLocale(languageMode);
    }

    /**
     * checkNewData compares this timestamp with the current time.
     */
    public void saveLastSincro() {
        long currentTimeMillis = System.currentTimeMillis();
        Log.i(TAG,"LastSincro "+currentTimeMillis);
        mySharedPref.setLastSincro(currentTimeMillis);
    }

    /**
     * Each call posts one more check after 2000 ms; nothing here cancels earlier posts.
     */
    public void runCheckNewData(){
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNewData();
            }
        }, DELAY_CHECK_NEW_DATA);
    }

    /**
     * The next sync is due at lastSincro + TIME_BETWEEN_UPDATES, and the request runs only if that
     * moment is strictly before now. For example, with last = 1,000,000 and interval = 3,600,000,
     * the sync is due at 4,600,000, so at now = 5,000,000 it runs. A response with a non-empty msg
     * list is stashed through InfoBo.saveNewInfo and then applied; failures are ignored.
     */
    private void checkNewData(){
        long currentTimeMillis = System.currentTimeMillis();
        long siguienteSync = mySharedPref.getLastSincro() + BuildConfig.TIME_BETWEEN_UPDATES;
        if(siguienteSync < currentTimeMillis){
            InfoRequest.get(context, new ManagerRequest.ManagerRequestEntityListener<Info>() {
                @Override
                public void downloaded(Info info) {
                    if(info!=null && info.getMsg()!=null && info.getMsg().size()>0){
                        InfoBo.saveNewInfo(context,info);
                        showMessageSincronizar();
                    }

                }

                @Override
                public void downloadFailed(VolleyError error) {

                }
            });
        }
    }

    /**
     * Does nothing if the activity is finishing; otherwise it runs update 500 ms later.
     */
    public void showMessageSincronizar(){
        if(!isFinishing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppBaseActivity.this.update();
                }
            }, 500); // 0.5 seg
        }
    }

    /**
     * Applies new data without dialogs. Stashed Info is persisted directly; if nothing is stashed,
     * the data is downloaded first. Either way the listener clears the stash whether the step
     * succeeds or fails.
     */
    private void update(){
        Log.e("update","Actualizando");
        FLAG_SYNC = true;

        // A separate local instance that shadows the field. Setting lastSincro to 0 makes the next
        // checkNewData due at once, unless PersistTask records a new time first.
        MySharedPref mySharedPref = new MySharedPref(context);
        mySharedPref.setLastSincro(0L);
        final String currentLocale = mySharedPref.getCurrentLocale();

        final SincroTaskListener listener = new SincroTaskListener() {

            @Override
            public void onEndSucess() {
                InfoBo.clearNewInfo(context);
            }

            @Override
            public void onEndFail() {
                InfoBo.clearNewInfo(context);
            }
        };

        Info info = InfoBo.getNewInfo(context);
        if(info!=null) {
            doPersist(currentLocale, info, listener,false);
        }else{
            //JSON
            doSincro(currentLocale,listener,false);
        }
    }

    /**
     * The array follows the list's order, so a dialog index maps back to the same attribute. Null
     * data stays null.
     */
    private String[] getEntriesAttribute(ArrayList<InfoAttribute> listaAttributos){
        String[] entries = new String[listaAttributos.size()];

        for(int i=0;i<listaAttributos.size();i++){
            entries[i] = listaAttributos.get(i).getData();
        }

        return entries;
    }

    /**
     * A null item is ignored silently. The map opens only if the item has at least one GPS
     * attribute; otherwise a Snackbar appears on the given view.
     */
    public void openUbicacion(InfoItem i,View view) {
        if(i!=null ){
            if(i.getGps()!=null && i.getGps().size()>0) {
                startActivity(MapsActivity.newIntent(context, i));
            }else{
                Snackbar.make(view, R.string.no_existe_una_ubicacion_registrada, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * One email opens the mail intent directly, several open a chooser, and none shows a Snackbar.
     */
    public void openEmail(InfoItem i,View view) {
        if(i!=null){

            if(i.getEmails()!=null && i.getEmails().size()>0){
                if(i.getEmails().size()==1){
                    IntentUtils.sendEmail(context,i.getEmails().get(0).getData(),view,
                            R.string.enviar_email,R.string.la_operacion_no_puede_realizarse);
                }else{
                    openEmailOptions(i,view);
                }
            }else{
                Snackbar.make(view, R.string.no_existe_un_email_registrado, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The index which selects from entries, which was built from the same list.
     */
    private void openEmailOptions(InfoItem i,final View view) {
        final String[] entries = getEntriesAttribute( i.getEmails() );
        new AlertDialog.Builder(this,R.style.AppAlertDialogStyle).setItems(entries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                IntentUtils.sendEmail(context,entries[which],view,
                        R.string.enviar_email,R.string.la_operacion_no_puede_realizarse);
            }
        }).show();
    }

    /**
     * Same rule as openEmail: one number calls directly, several open a chooser, and none shows a
     * Snackbar.
     */
    public void openPhone(InfoItem i,View view) {
        if(i!=null) {

            if(i.getPhones()!=null && i.getPhones().size()>0){

                if(i.getPhones().size()==1){
                    IntentUtils.doCall(context,i.getPhones().get(0).getData(),view,
                            R.string.llamar,R.string.la_operacion_no_puede_realizarse);
                }else{
                    openPhoneOptions(i,view);
                }
            }else{
                Snackbar.make(view, R.string.no_existe_un_telefono_registrado, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private void openPhoneOptions(InfoItem i,final View view) {
        final String[] entries = getEntriesAttribute(i.getPhones());
        new AlertDialog.Builder(this,R.style.AppAlertDialogStyle).setItems(entries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                IntentUtils.doCall(context,entries[which],view,
                        R.string.llamar,R.string.la_operacion_no_puede_realizarse);
            }
        }).show();
    }

    /**
     * A web value that is empty or only whitespace counts as missing.
     */
    public void openWeb(InfoItem i,View view) {
        if(i!=null){
            if(i.getWeb()!=null && i.getWeb().trim().length()>0) {
                String link = i.getWeb();
                IntentUtils.openLink(context, link, view,
                        R.string.abrir_link, R.string.la_operacion_no_puede_realizarse);
            }else{
                Snackbar.make(view, R.string.no_existe_una_web_registrada, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    public void share(InfoItem i, View view) {
        if(i!=null){
            IntentUtils.generateLinkinProduct(context);
            String urlAppTurismo = "www.ciudad.example/appturismo";
            // Formats R.string.compartir with the item's title and the fixed app URL as arguments.
            String currentProduct = context.getResources().getString(R.string.compartir,i.getTitle(),urlAppTurismo);

            IntentUtils.share(
                    context,currentProduct,view,
                    R.string.compartir_a, R.string.la_operacion_no_puede_realizarse);
        }
    }


    /**
     * Inner class, so it uses the enclosing activity's context and persist methods. doInBackground
     * runs on a worker thread and onPostExecute on the main thread.
     */
    public class PersistTask extends AsyncTask<Void,Void,Void> {

        private static final String TAG = "PersistTask";

        private String mode;
        private Info info;
        private SincroTaskListener listener;

        boolean showDialogs;

        public PersistTask(final String mode, final Info info, final SincroTaskListener listener, boolean showDialogs){
            this.mode = mode;
            this.info = info;
            this.listener = listener;
            this.showDialogs = showDialogs;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG,"Grabando");

            // With a null or empty payload, nothing is deleted or written and the language is not
            // stored. The sync time is still recorded and the listener still gets onEndSucess.
            if(info!=null && info.getMsg()!=null && info.getMsg().size()>0) {
                InfoItemBo.begin(context);

                InfoItemBo.deleteAllinTrasaction(context);

                // The filter value is always "turismo_es"; mode is used only as the language
                // stored below.
                persistParentArray(info.getMsg(), "turismo_es");

                // setLanguage reads this value only in onCreate, so the new language applies to
                // activities created afterwards.
                saveModeLanguage(mode);
            }
            saveLastSincro();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(showDialogs){
                dismissProgress();
            }

            if (listener != null) {
                listener.onEndSucess();
            }
            //Grabar los archivos...
            doSincroFiles();

            FLAG_SYNC = false;

        }
    }

    /**
     * doSincro reports onEndFail when the download fails and onEndSucess when persistence
     * finishes.
     */
    public interface SincroTaskListener{
        void onEndSucess();
        void onEndFail();
    }

}
