/*
 * Runs the music listening game: each challenge's audio clip is played through one shared
 * MediaPlayer while the player picks an answer. initialize creates the player, sets the title and
 * optional background from the mode string chosen on the previous menu. showChallenge then starts
 * each clip. A single button toggles between play and pause through the isPlaying flag.
 * stopMusicPlay releases the player on game over or destroy and sets it to null, and later
 * playback calls check for that null. getIdImage maps answer options to "animal_" drawables, using
 * the alternate-language option text when the bilingual prefix is "fr".
 */
package com.teltano.games.legacy.games.music.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.Challenge;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivityWithButtons;
import com.teltano.games.legacy.games.music.models.AudioChallenge;
import com.teltano.games.legacy.games.music.models.SoundDatabase;
import com.teltano.stimart.common.activities.MainActivity;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.io.IOException;

public class MusicActivity extends GameActivityWithButtons {

    private final String TAG = "MusicActivity";
    protected MediaPlayer mediaPlayer;
    private ColorizableButton buttonPlay;
    private boolean isPlayButtonWithText;
    private TextView buttonPlayTv;
    private boolean isPlaying;
    private boolean playInFrench;

    /**
     * Counts replays of the current clip. The completion listener uses it to play each clip twice
     * and then resets it to 0.
     */
    private int nbPlayMusic = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){

        // Assigned before super.onCreate, so the challenge source is already set while the base
        // setup runs.
        challengeProvider = new SoundDatabase(this);

        super.onCreate(savedInstanceState);

        // Returns before any of this class's view setup when the base class has flagged the
        // activity to finish.
        if(doFinish)
            return;

        // The text label replaces the icon only on tablets whose resource flag is set. On other
        // devices the play/pause images are used.
        isPlayButtonWithText = Tools.isResourceTrue(this, R.string.is_play_button_with_text)&&Tools.isDeviceATablet(this);


        buttonPlayTv = (TextView) findViewById(R.id.imagePlayerTv);

        buttonPlay = (ColorizableButton) findViewById(R.id.imagePlayer);
        buttonPlay.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        buttonPlay.refreshPressedColor();
        buttonPlay.configurePlayButton();

        buttonPlay.setOnClickListener(new PlayButtonListener());

        if(isPlayButtonWithText){
            buttonPlayTv.setVisibility(View.VISIBLE);
            buttonPlayTv.bringToFront();
            buttonPlayTv.setText(R.string.message_play);
            buttonPlay.setImageDrawable(null);
        }

        if(Game.getBilingualManager()!= null){
            // Stays false when there is no bilingual manager, so option names are then taken as
            // they are.
            playInFrench = Game.getBilingualManager().getBilingualResourceFilePrefix(this).equals("fr");
        }

        buttonPlay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContentViewWithLayout(){
        setContentView(R.layout.game_activity_with_buttons_solo);
    }

    @Override
    protected void initialize(){
        super.initialize();

        mediaPlayer = new MediaPlayer();

        // Makes the hardware volume keys adjust the music stream used for the clips.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        int backgroundId = 0;
        // An unknown mode uses no resource flag for the background
        int backgroundFlagId = R.string.music_with_background_images;
        switch (Game.currentGame.mode) {
            case "son":
                // Only language values 0 and 1 set a title. Any other value leaves the title as it
                // was. The quiz case ignores the language.
                if (Game.language == 0) {
                    title.setText(R.string.son_question);
                }
                else if (Game.language == 1) {
                    title.setText(R.string.son_question_other);
                }
                break;

            case "animal":
                if (Game.language == 0) {
                    title.setText(R.string.animal_question);
                }
                else if (Game.language == 1) {
                    title.setText(R.string.animal_question_other);
                }
                break;

            case "instrument":
                if (Game.language == 0) {
                    title.setText(R.string.instrument_question);
                }
                else if (Game.language == 1) {
                    title.setText(R.string.instrument_question_other);
                }
                break;

            case "quizz_musical":
                title.setText(R.string.quiz_question);
                break;

            default:
                backgroundFlagId = 0;
                break;
        }


        // The drawable is looked up by name from the mode, for example "animal" gives
        // "animal_background". getIdentifier yields 0 when no such drawable exists, and
        // backgroundId also stays 0 when the flag is not true.
        if(Tools.isResourceTrue(this, backgroundFlagId))
            backgroundId = getResources().getIdentifier(Game.currentGame.mode+"_background", "drawable", getPackageName());
        setBackground(backgroundId);
    }

    public void changePlayerState(){
        // The button icon and isPlaying are toggled even when the player has already been released
        // and set to null.
        if (isPlaying) {
            changePlayerButtonToPlay();

            if (mediaPlayer != null)
                mediaPlayer.pause();
        } else {
            changePlayerButtonToPause();
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    public void changePlayerButtonToPause(){
        if(isPlayButtonWithText){
            buttonPlayTv.setText(R.string.message_pause);
        }else {
            buttonPlay.setImageResource(R.drawable.button_pause);
        }
        isPlaying = true;
    }

    public void changePlayerButtonToPlay(){
        if(isPlayButtonWithText){
            buttonPlayTv.setText(R.string.message_play);
        }else {
            buttonPlay.setImageResource(R.drawable.button_play);
        }
        isPlaying = false;
    }

    /**
     * A null file name is ignored, and the button state is then left as it was.
     */
    public void playMusic(String fileName) {
        if(fileName != null) {
            Log.d("fileName Music", fileName);
            changePlayerButtonToPause();
            try{
                if(mediaPlayer != null){
                    // reset returns the player to its idle state, which MediaPlayer requires
                    // before a new data source can be set. This lets the same instance be reused
                    // for every challenge and for the replay.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fileName);
                    // prepare loads the clip synchronously before start is called.
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The first completion, with the counter at 0, restarts the same file
                            // and raises the counter to 1. The second completion shows the play
                            // button again and resets the counter, so each clip plays twice.
                            if (nbPlayMusic < 1) {
                                playMusic(fileName);
                                nbPlayMusic++;
                            }
                            else {
                                changePlayerButtonToPlay();
                                nbPlayMusic = 0;
                            }
                        }
                    });
                    mediaPlayer.start();
                }
            }catch (IllegalArgumentException | SecurityException | IOException e){
                // A failure to load the clip is only logged, and the pause state set above stays
                // shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showChallenge(Challenge challenge, int localIndex) {
        super.showChallenge(challenge, localIndex);

        changePlayerButtonToPause();
        // The cast assumes the provider only supplies ChallengeQuestion instances.
        ChallengeQuestion questionChallenge = (ChallengeQuestion) challenge;
        playMusic(questionChallenge.getAudioFileName());

        Log.d("MUSSIICC", "challenge: " +challenge);
        Log.d("MUSSIICC", "getImageFileName: " + questionChallenge.getImageFileName());
        Log.d("MUSSIICC", "getAudioFileName: " + questionChallenge.getAudioFileName());
    }

    public void stopMusicPlay(){
        Log.d(TAG, "stopMusicPlay()");
        if(mediaPlayer != null){
            // Release frees the native player. Nulling the field makes repeated calls, and every
            // later null-checked use, skip the player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

 @Override
    protected void onDestroy(){
        Log.d(TAG, "onDestroy()");
        stopMusicPlay();
        super.onDestroy();
    }

    @Override
    public void gameIsOver(){
        // Playback is released before the base game-over handling runs.
        stopMusicPlay();
        super.gameIsOver();
        try{
            // Blocks the calling thread for 2000 ms before the freemium check.
            Thread.sleep(2000);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        // For a restricted freemium app, records that the game must be blocked, with music
        // end-of-game as the origin, then closes the activity.
        if(AppManager.getAppManager().isRestrictedFreemium()) {
            MainActivity.authorized.setHasToBlockGame(true);
            MainActivity.authorized.setBlockingOrigin(AppManager.BlockingOrigin.MUSIC_END_GAME) ;
            finish();
        }
    }

    @Override
    public int getIdImage(ChallengeQuestion challenge, int index){
        int idImage = 0;

        try {
            if (playInFrench) {
                Log.d(TAG, "getIdImage:\n" +
                        "option -> animal_" + challenge.getOption(index).toLowerCase()
                        + "\noptionExtra -> animal_" + ((AudioChallenge) challenge).getOptionLangExtra(index).toLowerCase());
                idImage = getResources().getIdentifier("animal_" + (((AudioChallenge) challenge).getOptionLangExtra(index)).toLowerCase().trim(), "drawable", getPackageName());
            } else {
                Log.d(TAG, "getIdImage:\n" +
                        "option -> animal_" + challenge.getOption(index).toLowerCase()
                        + "\noptionExtra -> animal_" + ((AudioChallenge) challenge).getOptionLangExtra(index).toLowerCase());
                idImage = getResources().getIdentifier("animal_" + challenge.getOption(index).toLowerCase().trim(), "drawable", getPackageName());
            }
        } catch(Exception ignored){}

        return idImage;

    }

    @Override
    public void calculScore() {
        // Copies the current mode into gameMode before the base score calculation runs.
        gameMode =  Game.currentGame.mode;
        super.calculScore();
    }

    class PlayButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Each click flips between play and pause, based on isPlaying.
            changePlayerState();
        }
    }
}
