/*
 * Sets up the app's single activity: it applies the stored light or dark theme, wires the tab bar
 * that swaps fragments into R.id.container, and fills the static program fields that other screens
 * and the two background services read. The layout differs by orientation: portrait uses a
 * BottomNavigationView, and landscape uses four image buttons with labels. Both paths keep the
 * current tab in Navigatetag and refuse navigation while program.Username is null. After building
 * the UI, it loads the default gateway from the database, works out program.ip and whether to use
 * MQTT, starts either MQTTService or SocketService, and shows the first fragment.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.BottomBarFragment;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.Frag_rooms;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;
import com.dravavik.bms.bmsv4_mrsmart.Setting.DBHelper;
import com.dravavik.bms.bmsv4_mrsmart.Setting.frag_setting;
import com.dravavik.bms.bmsv4_mrsmart.User.fragLogin;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private BottomNavigationView bottomNavigationView;
    NavigationView navigationView;
    Intent SocketIntent;
    Intent MQTTIntent;
    /**
     * Static so that other classes can read the current theme; true means the dark theme is
     * applied.
     */
    public static boolean Theme;

    /**
     * Index of the tab being shown: 0 is home (MainDesktop), 1 is rooms, 2 is BottomBarFragment
     * and 3 is settings. It starts at 0 to match the MainDesktop shown at the end of onCreate.
     */
    public int Navigatetag=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("bmsv4mrsmart", MODE_PRIVATE);
        // A value of "0" selects the light theme, and any other value, including the default "1",
        // selects the dark theme.
        String mcolor= settings.getString("theme","1"); //color white/black
        if(mcolor.equals("0")) {
            Theme=false;
            // setTheme is called before super.onCreate and setContentView so that the inflated
            // views pick up the theme.
            setTheme(R.style.light_theme);
        }else {
            Theme=true;
            setTheme(R.style.dark_theme);
        }
        super.onCreate(savedInstanceState);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Requests dark status-bar icons on API 23 and above; for the dark theme this flag is
            // cleared again at the end of onCreate.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // MQTTService compares incoming topics against this ANDROID_ID to recognise light lists
        // addressed to this device.
        program.DeviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_main);

        //------read version
        try {
            // A missing package is only logged, and the version label then keeps its layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView txtversion=(TextView) findViewById(R.id.txtversion);
            txtversion.setText("Version : " +version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both layouts use the id bottom_navigation, but as a BottomNavigationView in portrait and
        // a NavigationView in landscape, so the cast has to match the orientation.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Returning false rejects the selection, so no tab can be switched until a
                    // user name is set.
                    if (program.Username == null) {
                        return false;
                    }
                    switch (item.getItemId()) {
                        case R.id.action_favorites:{
                            // Reselecting the current tab is ignored, which avoids replacing a
                            // fragment with a fresh copy of itself.
                            if (Navigatetag==1)
                                return false;

                            Frag_rooms fragmentRooms = new Frag_rooms();
                            // Animation direction follows tab order: rooms slides in from the left
                            // when coming from tab 2 or 3 and from the right when coming from
                            // home. Home always enters from the left, and tabs 2 and 3 always
                            // enter from the right.
                            if (Navigatetag > 1) {
                                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                            } else {
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            }
                            transaction.replace(R.id.container, fragmentRooms);
                            transaction.commit();
                            // Navigatetag is set only after the commit, and every arm reads it for
                            // both the reselect check and the animation direction.
                            Navigatetag=1;
                            return true;
                        }
                        case R.id.action_nearby: {
                            if (Navigatetag==0)
                                return false;

                            MainDesktop fragmentHome = new MainDesktop();
                            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                            transaction.replace(R.id.container, fragmentHome);
                            transaction.commit();
                            Navigatetag=0;
                            return true;
                        }
                        case R.id.action_recents: {
                            if (Navigatetag==2)
                                return false;

                            BottomBarFragment fragmentSenario = new BottomBarFragment();
                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            transaction.replace(R.id.container, fragmentSenario);
                            transaction.commit();
                            Navigatetag=2;
                            return true;
                        }
                        case R.id.action_setting: {
                            if (Navigatetag==3)
                                return false;

                            frag_setting fragmentSetting = new frag_setting();
                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            transaction.replace(R.id.container, fragmentSetting);
                            transaction.commit();
                            Navigatetag=3;
                            return true;
                        }
                    }
                    // Any menu id not handled above is rejected.
                    return false;
                }
            });
        }else
        {

            // The landscape layout drives navigation through the four image buttons below, not
            // through menu selection.
            navigationView = (NavigationView) findViewById(R.id.bottom_navigation);
            ImageButton imghome=findViewById(R.id.imghome);
            ImageButton imgroom=findViewById(R.id.imgroom);
            ImageButton imgsen=findViewById(R.id.imgsenario);
            ImageButton imgsettine=findViewById(R.id.imgsettine);
            TextView lblhome=findViewById(R.id.lblhome);
            TextView lblroom=findViewById(R.id.lblroom);
            TextView lblsenario=findViewById(R.id.lblsenario);
            TextView lblsetting=findViewById(R.id.lblsetting);

            // Both colour resources are read as strings and parsed: one marks the selected tab and
            // the other the remaining tabs.
            final String colorBlack=getResources().getString(R.color.menuColorInFooter);
            final String  colorPrimary=getResources().getString(R.color.SelectInBlack);

            // The initial highlight matches Navigatetag 0: home is coloured and its label stays
            // visible, while the other labels are hidden.
            imghome.setColorFilter(Color.parseColor(colorPrimary));
            imgroom.setColorFilter(Color.parseColor(colorBlack));
            imgsen.setColorFilter(Color.parseColor(colorBlack));
            imgsettine.setColorFilter(Color.parseColor(colorBlack));

            lblroom.setVisibility(View.GONE);
            lblsenario.setVisibility(View.GONE);
            lblsetting.setVisibility(View.GONE);

            // Each landscape button repeats the portrait rules for the user check, reselection and
            // animation, and also moves the highlight and the visible label to itself.
            imghome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (program.Username == null) {
                        return ;
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Same reselect guard as in portrait; it is checked after the transaction is
                    // begun, so an ignored tap leaves that transaction uncommitted.
                    if (Navigatetag==0)
                        return ;

                        MainDesktop fragmentHome = new MainDesktop();
                        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                        transaction.replace(R.id.container, fragmentHome);
                        transaction.commit();
                        Navigatetag=0;
                        lblhome.setVisibility(View.VISIBLE);
                        lblroom.setVisibility(View.GONE);
                        lblsenario.setVisibility(View.GONE);
                        lblsetting.setVisibility(View.GONE);

                        imghome.setColorFilter(Color.parseColor(colorPrimary));
                        imgroom.setColorFilter(Color.parseColor(colorBlack));
                        imgsen.setColorFilter(Color.parseColor(colorBlack));
                        imgsettine.setColorFilter(Color.parseColor(colorBlack));

                }
            });
            imgroom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (program.Username == null) {
                        return ;
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    if (Navigatetag==1)
                        return ;

                        Frag_rooms fragmentRooms = new Frag_rooms();
                        // Same direction rule as in portrait: coming from tab 2 or 3 slides in
                        // from the left, and coming from home slides in from the right.
                        if (Navigatetag > 1) {
                            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                        } else {
                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        }
                        transaction.replace(R.id.container, fragmentRooms);
                        transaction.commit();
                        Navigatetag=1;
                        lblhome.setVisibility(View.GONE);
                        lblroom.setVisibility(View.VISIBLE);
                        lblsenario.setVisibility(View.GONE);
                        lblsetting.setVisibility(View.GONE);

                        // Exactly one icon gets the selected colour, and this always mirrors the
                        // new Navigatetag.
                        imghome.setColorFilter(Color.parseColor(colorBlack));
                        imgroom.setColorFilter(Color.parseColor(colorPrimary));
                        imgsen.setColorFilter(Color.parseColor(colorBlack));
                        imgsettine.setColorFilter(Color.parseColor(colorBlack));

                }
            });
            imgsen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (program.Username == null) {
                        return ;
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();


                    if (Navigatetag==2)
                        return ;


                        BottomBarFragment fragmentSenario = new BottomBarFragment();
                        // Scenarios always enter from the right, because tab 2 sits to the right
                        // of tabs 0 and 1.
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        transaction.replace(R.id.container, fragmentSenario);
                        transaction.commit();
                        Navigatetag=2;
                        lblhome.setVisibility(View.GONE);
                        lblroom.setVisibility(View.GONE);
                        lblsenario.setVisibility(View.VISIBLE);
                        lblsetting.setVisibility(View.GONE);

                        imghome.setColorFilter(Color.parseColor(colorBlack));
                        imgroom.setColorFilter(Color.parseColor(colorBlack));
                        imgsen.setColorFilter(Color.parseColor(colorPrimary));
                        imgsettine.setColorFilter(Color.parseColor(colorBlack));

                }
            });
            imgsettine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (program.Username == null) {
                        return ;
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    if (Navigatetag==3)
                        return ;

                        frag_setting fragmentSetting = new frag_setting();
                        // Settings always enters from the right; from tab 2 this means moving
                        // further along the tab order.
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        transaction.replace(R.id.container, fragmentSetting);
                        transaction.commit();
                        Navigatetag=3;

                        lblhome.setVisibility(View.GONE);
                        lblroom.setVisibility(View.GONE);
                        lblsenario.setVisibility(View.GONE);
                        lblsetting.setVisibility(View.VISIBLE);

                        imghome.setColorFilter(Color.parseColor(colorBlack));
                        imgroom.setColorFilter(Color.parseColor(colorBlack));
                        imgsen.setColorFilter(Color.parseColor(colorBlack));
                        imgsettine.setColorFilter(Color.parseColor(colorPrimary));

                }
            });
        }


        // Seeds one gateway row when the table is empty, so the fallback to the first gateway
        // below has a row to read.
        DBHelper dbHelper = new DBHelper(MainActivity.this);
        ArrayList<Model_Gateway> arrayList  = dbHelper.getAllGateway();
        if(arrayList.size() ==0) {
           dbHelper.insertGateway("خانه ی شیرین من","192.168.1.123", "203.0.113.10","80" ,"1001",0);
            arrayList = dbHelper.getAllGateway();
        }

        // defgid stores the selected gateway id as text; 0, which is also the default, means use
        // the first gateway.
        program.defaultid = Integer.valueOf(settings.getString("defgid", "0"));
        if (program.defaultid == 0){
            program.defaultid= Integer.valueOf(arrayList.get(0).id);
        }

        Cursor rs = dbHelper.getData(program.defaultid);
        rs.moveToFirst();

        // In local mode, ip becomes local_ip:localport, for example with a localport of 80 the
        // suffix is :80.
        if(rs.getInt(rs.getColumnIndex("conmode")) == 0) {//0 local
            program.ip = rs.getString(rs.getColumnIndex("local_ip"));
            program.porthttp =Integer.valueOf(rs.getString(rs.getColumnIndex("localport")));
            program.ip=program.ip+":"+String.valueOf(program.porthttp);

        }else {
            program.ip = rs.getString(rs.getColumnIndex("p2p_ip"));

            program.porthttp =Integer.valueOf(rs.getString(rs.getColumnIndex("ptpport")));
            // A ptpport with more than four digits switches to MQTT and gives ip the port 1001;
            // otherwise ip is p2p_ip:ptpport. For example, 8080 has four digits and gives
            // p2p_ip:8080 in socket mode, while 12345 gives p2p_ip:1001 with MQTT.
            if(String.valueOf(program.porthttp).length()>4) {

                program.ip = program.ip+":1001";
                program.IsMQTT=true;
            }else {
                program.ip=program.ip+":"+String.valueOf(program.porthttp);
            }
        }
        // The gateway name is read before the cursor is left, and it is shown in
        // txtSelectedGateway below.
        program.Gateway_name = rs.getString(rs.getColumnIndex("name"));

        // Exactly one background service is started, chosen by IsMQTT; MQTTService rereads the
        // gateway row itself in ReadData.
        if(program.IsMQTT) {
            MQTTIntent = new Intent(this, MQTTService.class);
            startService(MQTTIntent);
        }else {
            SocketIntent = new Intent(this, SocketService.class);
            startService(SocketIntent);
        }

        TextView txtSelectedGateway=(TextView)findViewById(R.id.txtSelectedGateway);
        txtSelectedGateway.setText(program.Gateway_name);

        // The credentials come from preferences with built-in defaults and are stored in the
        // static program fields for other screens.
        program.Username = settings.getString("username", "admin");
        program.password = settings.getString("password", "GATEWAY_PASSWORD");

        Fragment fragment;
        if(program.Username==null){
            fragment = new fragLogin();
        }else{
            fragment =  new MainDesktop();
        }

//--------first show------------------
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A separate transaction is begun and kept in the static field; it is not committed in
        // this method.
        transactionstatic= getSupportFragmentManager().beginTransaction();

        // The first fragment is added with replace, so recreating the activity swaps out whatever
        // fragment the container already held.
        fragmentTransaction.replace(R.id.container, fragment).commit();

        // The dark theme clears the light-status-bar flag set earlier, so the status-bar icons are
        // drawn light over the dark background.
        if(Theme) {
            View someView = findViewById(android.R.id.content);
            View root = someView.getRootView();
            root.getRootView().setSystemUiVisibility(root.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    /**
     * Holds the transaction begun in onCreate; it is reassigned every time the activity is
     * created.
     */
    public static FragmentTransaction transactionstatic;
}
