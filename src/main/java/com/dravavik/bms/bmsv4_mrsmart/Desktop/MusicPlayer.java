/*
 * Hosts the music screen: a bottom navigation bar whose four tabs swap bluetooth, USB, local and
 * radio fragments into the frag_con_music container. Navigatetag records which fragment is shown
 * (0 bluetooth, 1 USB, 2 local, 3 radio), and the listener compares it with the tapped tab to skip
 * needless replacements and to choose the slide direction. onCreateView starts on the local
 * fragment, which matches the initial Navigatetag of 2.
 */
package com.dravavik.bms.bmsv4_mrsmart.Desktop;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_Music_radio;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_music_bluetooth;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_music_local;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_music_usb;

public class MusicPlayer extends Fragment {
    private BottomNavigationView bottomNavigationView;
    /**
     * Starts at 2 because the local fragment is the one loaded when the view is created.
     */
    int Navigatetag=2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.music_player,container,false);

        bottomNavigationView = v.findViewById(R.id.music_navigation);
        // Marks the local tab as shown; set before the listener, so no second local fragment is started.
        bottomNavigationView.setSelectedItemId(R.id.action_recents);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Replacements go through the activity's fragment manager rather than a child
                // fragment manager.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                switch (item.getItemId()) {
                    case R.id.action_nearby:
                        // Returning false when the tapped tab already matches Navigatetag keeps
                        // the current fragment in place instead of rebuilding it.
                        if(Navigatetag==0){return false;}
                        frag_music_bluetooth frag_music_bluetooth=new frag_music_bluetooth();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right , R.anim.exit_to_left);
                        fragmentTransaction.replace(R.id.frag_con_music,frag_music_bluetooth);
                        fragmentTransaction.commit();
                        // The tag is updated only after commit, so the next tap is compared
                        // against the fragment just requested.
                        Navigatetag=0;
                        return true;
                    case R.id.action_favorites:
                        if(Navigatetag==1){return false;}
                        frag_music_usb frag_music_usb=new frag_music_usb();
                        // The USB tab's direction depends on where the user came from. From local
                        // or radio (a tag above 1) it uses the same enter-from-left set as the
                        // bluetooth tab, and from bluetooth it uses the enter-from-right set. The
                        // other three tabs each use one fixed set.
                        if(Navigatetag>1){
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right , R.anim.exit_to_left);
                        }else {
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        }
                        fragmentTransaction.replace(R.id.frag_con_music,frag_music_usb);
                        fragmentTransaction.commit();
                        Navigatetag=1;
                        return true;
                    case R.id.action_recents:
                        if(Navigatetag==2){return false;}
                        frag_music_local frag_music_local=new frag_music_local();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frag_con_music,frag_music_local);
                        fragmentTransaction.commit();
                        Navigatetag=2;
                        return true;
                    case R.id.action_radio:
                        if(Navigatetag==3){return false;}
                        frag_Music_radio frag_music_radio=new frag_Music_radio();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frag_con_music,frag_music_radio);
                        fragmentTransaction.commit();
                        Navigatetag=3;
                        return true;
                }
                return false;
            }
        });

        // Shows the local fragment as the first content, the state that Navigatetag's initial
        // value of 2 describes.
        frag_music_local f=new frag_music_local();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_con_music,f).commit();
        return v;
    }
}
