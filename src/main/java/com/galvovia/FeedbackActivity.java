/*
 * Shows a feedback form with name, email and description fields, sizes its views as percentages of
 * the screen, and on submit emails the entry through GMailSender. onCreate looks up the views and
 * lays them out. The Submit listener validates the form, shows a cancelable progress dialog and
 * starts a worker thread. That thread sends an HTTP GET to GlobalVariables.WEB_URL and, if no
 * exception is thrown, starts a second thread that sends the mail. The worker threads and the
 * dialog's cancel listener share the pageLoadFinished flag, and the result text in alertMessage is
 * shown through a Handler on the main thread.
 */
package com.galvovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonTools;
import com.common.GMailSender;
import com.common.GlobalVariables;

import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FeedbackActivity extends Activity
{
    private EditText txtEmail,txtName,txtDescription;
    private TextView lblEmail,lblName,lblDescription;
    private Button btnSubmit;
    
    private ScrollView scrollView;
    /**
     * One layout-params object per positioned view, filled in screen order by alignComponent
     * through its running index i.
     */
    private RelativeLayout.LayoutParams[] params;
    private RelativeLayout scrollLayoutObj;
    /**
     * Shared between the UI thread, which shows it, and the worker threads, which cancel and
     * dismiss it when a result arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread from onCreate, so runnables the worker threads post to it run on
     * the UI thread, where dialogs may be shown.
     */
    private Handler handler;
    private ImageView loginHeaderImg;
    private CommonTools commonToolsObj;
    /**
     * Written by the worker threads and read by showAlertDialog once the Handler runs showDialog.
     */
    private String alertMessage;
    
    /**
     * Set to true by whichever of the cancel listener, the connectivity failure or sendMail gets
     * there first. The others then leave the dialog and alert alone. It is reset to false on each
     * Submit.
     */
    private boolean pageLoadFinished;
    /**
     * Set only after sendMailToContactUs returns without an exception; the alert's OK button
     * leaves the screen only when it is true.
     */
    private boolean mailSent;
      
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        // Keeps the soft keyboard closed when the screen opens, even though the form holds text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        
        // commonToolsObj must exist before alignComponent reads the screen size, and the views
        // must be found before they are laid out, hence this order.
        initializeActivityFields();
        initializeComponent();
        alignComponent();
          
    }
    
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    
    public void initializeActivityFields()
    {
        handler                                 =   new Handler();
        commonToolsObj                          =   new CommonTools(this);
    }
    
        private void initializeComponent()
    {
        scrollView                          =   (ScrollView)findViewById(R.id.feedback_scrollView);
        scrollLayoutObj                     =   (RelativeLayout)findViewById(R.id.getHelpPageLayout);
        loginHeaderImg                      =   (ImageView)findViewById(R.id.getHelpHeaderImg);
        
        // The form views are looked up inside the scroll view's RelativeLayout; the header and
        // scroll view come from the activity layout.
        btnSubmit                           =   (Button)scrollLayoutObj.findViewById(R.id.getHelpbtnSubmit);
        lblName                             =   (TextView)scrollLayoutObj.findViewById(R.id.getHelplblName);
        lblEmail                            =   (TextView)scrollLayoutObj.findViewById(R.id.getHelplblEmail);
        lblDescription                      =   (TextView)scrollLayoutObj.findViewById(R.id.getHelplblDescription);
        txtEmail                            =   (EditText)scrollLayoutObj.findViewById(R.id.getHelptxtEmail);
        txtName                             =   (EditText)scrollLayoutObj.findViewById(R.id.getHelptxtName);
        txtDescription                      =   (EditText)scrollLayoutObj.findViewById(R.id.getHelptxtDescription);
    }
        
        
        private void alignComponent()
    {
        int i                           =   -1;
        // Two percent of screen width. For example, 1080 px gives 21, so the header gets top
        // padding 10 and bottom padding 31.
        int paddding                    =   (commonToolsObj.SCREEN_WIDTH*2)/100;
        
        
        // A one-pixel black outline with a transparent fill, drawn behind the header image.
        GradientDrawable imgLogoGD = new GradientDrawable();
        imgLogoGD.setStroke(1,Color.parseColor("#000000"));
        imgLogoGD.setColor(Color.TRANSPARENT);
        params                          =   new RelativeLayout.LayoutParams[12];
        
         // The header is 12% of screen height (1920 px gives 230), and its right padding of half
         // the screen width keeps the image in the left half.
         params[++i]                    =   new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(commonToolsObj.SCREEN_HEIGHT*12)/100);
        loginHeaderImg.setLayoutParams(params[i]);
        loginHeaderImg.setPadding(0, paddding/2, (commonToolsObj.SCREEN_WIDTH*50)/100, (paddding/2)+paddding);
        loginHeaderImg.setBackgroundDrawable(imgLogoGD);
        
        params[++i]                     =   new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Uses the same 12% as the header height, so the scroll view starts just below the header.
        params[i].topMargin             =   (commonToolsObj.SCREEN_HEIGHT*12)/100;
        scrollView.setLayoutParams(params[i]);
        
        // 2.5% of screen width (1080 gives 27). It is stored on commonToolsObj before the rows
        // below read it, and each row is 95% wide (1026 at that width).
        commonToolsObj.LEFT_MARGIN      =   (25*commonToolsObj.SCREEN_WIDTH)/1000;
        
            // Rows are stacked by top margin in percent of screen height: name label 0–5, name
            // field 7–17, email label 17–22, email field 23–33, description label 33–38,
            // description 40–65 and button 67–77. Moving one row means shifting every row under
            // it.
            params[++i]                     =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(5*commonToolsObj.SCREEN_HEIGHT)/100);
            params[i].leftMargin            =   commonToolsObj.LEFT_MARGIN;
            lblName.setGravity(Gravity.BOTTOM|Gravity.LEFT);
            lblName.setLayoutParams(params[i]);
            lblName.setTextSize(commonToolsObj.TEXT_SIZE);
            lblName.setTextColor(Color.WHITE);
            lblName.setText("Name");
            
            
            
            params[++i]                     =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(10*commonToolsObj.SCREEN_HEIGHT)/100);
            params[i].leftMargin            =   commonToolsObj.LEFT_MARGIN;
            params[i].topMargin             =   (7*commonToolsObj.SCREEN_HEIGHT)/100;
            txtName.setLayoutParams(params[i]);
            txtName.setTextSize(commonToolsObj.TEXT_SIZE);
            
            
            
            params[++i]                     =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(5*commonToolsObj.SCREEN_HEIGHT)/100);
            params[i].leftMargin            =   commonToolsObj.LEFT_MARGIN;
            params[i].topMargin             =   (17*commonToolsObj.SCREEN_HEIGHT)/100;
            lblEmail.setGravity(Gravity.BOTTOM|Gravity.LEFT);
            lblEmail.setLayoutParams(params[i]);
            lblEmail.setTextSize(commonToolsObj.TEXT_SIZE);
            lblEmail.setTextColor(Color.WHITE);
            lblEmail.setText("Email id");
            
            
             params[++i]                    =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(10*commonToolsObj.SCREEN_HEIGHT)/100);
            params[i].leftMargin            =   commonToolsObj.LEFT_MARGIN;
            params[i].topMargin             =   (23*commonToolsObj.SCREEN_HEIGHT)/100;
            txtEmail.setLayoutParams(params[i]);
            txtEmail.setTextSize(commonToolsObj.TEXT_SIZE);
            
            
             
            
            params[++i]                     =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(5*commonToolsObj.SCREEN_HEIGHT)/100);
            params[i].leftMargin            =   commonToolsObj.LEFT_MARGIN;
            params[i].topMargin             =   (33*commonToolsObj.SCREEN_HEIGHT)/100;
            lblDescription.setGravity(Gravity.BOTTOM|Gravity.LEFT);
            lblDescription.setLayoutParams(params[i]);
            lblDescription.setTextSize(commonToolsObj.TEXT_SIZE);
            lblDescription.setTextColor(Color.WHITE);
            lblDescription.setText("Description");
            
            
           params[++i]                    =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(25*commonToolsObj.SCREEN_HEIGHT)/100);
            params[i].leftMargin            =   commonToolsObj.LEFT_MARGIN;
            params[i].topMargin             =   (40*commonToolsObj.SCREEN_HEIGHT)/100;
            txtDescription.setLayoutParams(params[i]);
            txtDescription.setTextSize(commonToolsObj.TEXT_SIZE);
            // Starts the text at the top of the tall multi-line box rather than in its middle.
            txtDescription.setGravity(Gravity.TOP);
            
            
            
                params[++i]                 =   new RelativeLayout.LayoutParams((95*commonToolsObj.SCREEN_WIDTH)/100,(10*commonToolsObj.SCREEN_HEIGHT)/100);
                params[i].leftMargin        =   commonToolsObj.LEFT_MARGIN;
                params[i].topMargin         =   (67*commonToolsObj.SCREEN_HEIGHT)/100;
                btnSubmit.setLayoutParams(params[i]);
                btnSubmit.setTextSize(commonToolsObj.TEXT_SIZE);
                btnSubmit.setText("Submit");
                btnSubmit.setTextColor(Color.WHITE);
                btnSubmit.setTypeface(Typeface.DEFAULT_BOLD);
                // This later call overrides the earlier setTextSize, so the button label ends up
                // 1.3 times the form text size.
                btnSubmit.setTextSize(commonToolsObj.TEXT_SIZE*1.3f);
                btnSubmit.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        if(formValidation())
                        {
                            // The flag is cleared so this request's result can be shown. Passing
                            // true makes a user cancel of the dialog leave the screen.
                            pageLoadFinished                = false;
                            showProssesDialog(true);
                           // The network probe and the send run off the main thread.
                           Thread t=new Thread(new Runnable()
                            {
                               public void run()
                               {
                                   checkInternetConnectivity();
                                }
                            });
                           t.start();
                    }
                    
                }
            });
    }
    
    
    /**
     * Checks, in order, that the name is present, the email is present, the email has a valid
     * format and the description is present. It stops at the first failure, so only one field
     * shows an error at a time. Values are trimmed, so whitespace-only input counts as empty.
     */
    public boolean formValidation()
    {
        boolean status                  =   true;
        if(txtName.getText().toString().trim().equals(""))
        { 
            status                      =   false;
            txtName.setError("Please enter your name");
        }       
        else if(txtEmail.getText().toString().trim().equals(""))
        {
            status                      =   false;
            txtEmail.setError("Please enter your email id");
        }
        else if(!checkMail(txtEmail.getText().toString().trim()))
        {
            status                      =   false;
            txtEmail.setError("Please enter valid email id");
        }
        else if(txtDescription.getText().toString().trim().equals(""))
        {
            status                      =   false;
            txtDescription.setError("Please enter description");
        }
        
       
        return status; 
    }
    
    
      private boolean checkMail(String email)
    {
        boolean status                  =   false;
        Pattern EMAIL_ADDRESS_PATTERN   =   Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25}" + ")+");
        status                          =    EMAIL_ADDRESS_PATTERN.matcher(email).matches();
        return status;
    }
    
    
    private void showProssesDialog(boolean turm)
    {
        // Uses the text from languageDataMap when it has PLEASE_WAIT, otherwise the bundled string
        // resource.
        progressDialog                          =   ProgressDialog.show(FeedbackActivity.this, "", GlobalVariables.languageDataMap.get("PLEASE_WAIT") != null?GlobalVariables.languageDataMap.get("PLEASE_WAIT") :getString(R.string.please_wait), true);
        progressDialog.setCancelable(true);
        final boolean val=turm;
        progressDialog.setOnCancelListener(new OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // Runs when the user backs out of the dialog before a result arrives. Setting the
                // flag stops the workers from dismissing the dialog again or showing an alert, and
                // with turm true the activity is left. When a worker cancels the dialog itself, it
                // has already set the flag, so this branch is skipped.
                if(!pageLoadFinished)
                {
                    pageLoadFinished        =   true;
                    if(val)
                      onBackPressed(); 
                }
            }
        });
        progressDialog.show();
    }
    
    
    // Probes the server first; the mail is only sent once it is reachable
    public void checkInternetConnectivity()
    {
        String url                      =   GlobalVariables.WEB_URL;
        HttpParams _httpParameters; 
        HttpGet httpGet                 = new HttpGet(url);
        // The connection must be made within 3 seconds, and the server must then send data within
        // 5.
        int timeoutConnection           = 3000;
        int timeoutSocket               = 5000;
        
        _httpParameters                 = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(_httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(_httpParameters, timeoutSocket);
        try
        {
            DefaultHttpClient httpClient    = new DefaultHttpClient(_httpParameters);
            // Any response counts as reachable, whatever its status; only an exception leads to
            // the failure alert.
            httpClient.execute(httpGet);
            httpClient.getConnectionManager().shutdown();
           
            
                verifyEmailAndSendMail();
        }
        catch(Exception e)
        {
            // A refused connection, an unknown host or a timeout all land here. The flag is set
            // before cancel() so the cancel listener does not also call onBackPressed.
            if(!pageLoadFinished)
            {
                pageLoadFinished                    =   true;
                progressDialog.cancel();
                progressDialog.dismiss();
                alertMessage                        =   "Internet connectivity failed. Please Check your internet connection";
                // Posted because this code runs on the worker thread, while the alert must be
                // built on the main thread.
                handler.postDelayed(showDialog,0);
            }
            e.printStackTrace();
          
        }
    }
 
    
    /**
     * Starts one more thread for sendMail and returns at once, leaving the probe thread free to
     * finish.
     */
    public void verifyEmailAndSendMail()
    {
       Thread t =new Thread(new Runnable()
        {
            public void run()
            {
                sendMail();
            }
        });
        t.start();
    }
    
    
    public void sendMail()
    {
        
            GMailSender sender          =   new GMailSender();
            try 
            {  
                 
               // The fields are read at send time, so they hold whatever the user typed before
               // Submit.
               String name                       =   txtName.getText().toString().trim();
               String email                      =   txtEmail.getText().toString().trim();
               String Description                =   txtDescription.getText().toString().trim();
                                 
               sender.sendMailToContactUs(name, email, Description);
                alertMessage                    =   "Mail sent successfully";
                // Reached only if sendMailToContactUs returned without an exception, so the OK
                // button closes the screen only after a real send.
                mailSent                           =   true; 
            } 
           catch (Exception e)
           { 
                alertMessage                    =   "Some error occurred. Please try again";
                e.printStackTrace();
            }  
        // Skipped if the user cancelled the dialog during sending. The mail may still have gone
        // out, but no alert is shown.
        if(!pageLoadFinished)
        {
            pageLoadFinished         =   true;
            progressDialog.cancel();
            progressDialog.dismiss();
            // The 1 ms delay only queues showDialog on the main thread through the Handler.
            if(!alertMessage.equals(""))
                handler.postDelayed(showDialog,1);
        }
    }
    
    /**
     * Shared by the connectivity failure path and sendMail to show whatever alertMessage holds at
     * that moment.
     */
    Runnable showDialog         =   new Runnable()
    {
        public void run()
        {
           showAlertDialog();
        }
    };
   
    
    public void showAlertDialog()
    {
        AlertDialog.Builder msgBox              =   new AlertDialog.Builder(this);
        // The title and OK label come from languageDataMap when present, otherwise from the string
        // resources.
        msgBox.setTitle(GlobalVariables.languageDataMap.get("LBL_ALERT") != null?GlobalVariables.languageDataMap.get("LBL_ALERT") :getString(R.string.alert_title));
        TextView message                        =   new TextView(this);
        message.setText(alertMessage);
        message.setTextColor(Color.WHITE);
        // The message is drawn at about one and a half times the form text size.
        message.setTextSize(commonToolsObj.TEXT_SIZE+(commonToolsObj.TEXT_SIZE/2));
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        msgBox.setView(message);
        msgBox.setPositiveButton(GlobalVariables.languageDataMap.get("LBL_OK") != null?GlobalVariables.languageDataMap.get("LBL_OK") :getString(R.string.alert_ok),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int arg1)
            {
                // On success OK also leaves the screen; on failure the form keeps its text so the
                // user can submit again.
                dialog.cancel();
                if(mailSent)
                    onBackPressed();
            }
        });
        msgBox.show();
    } 
}
