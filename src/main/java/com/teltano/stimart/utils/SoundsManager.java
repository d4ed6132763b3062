/*
 * Keeps one process-wide SoundPool holding short sounds from app resources and from file paths,
 * each tracked by a SoundSampleEntity that stores its pool sample id and whether it loaded. An
 * initialize method must run first: it resets the default resource list, builds a new pool with a
 * load-complete listener, then queues each sound for loading. The play methods look sounds up by
 * resource id or by path and remember the stream id returned for each sample, so pause, resume and
 * stop can reach that stream.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.teltano.stimart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cette classe gère les sons de l'appli (SoundPool).
 */
public class SoundsManager {
    private static final String TAG = "SoundsManager";

    /**
     * Resource ids to load. Each initialize call resets this to the five defaults, and the
     * resource-based variant then appends to it.
     */
    private ArrayList<Integer> sounds;
    private ArrayList<String> soundsPaths;
    /**
     * Keyed by resource id, and likewise by path below, so a sound listed twice collapses into a
     * single entry and is loaded once.
     */
    private HashMap<Integer, SoundSampleEntity> soundIdsToEntity;
    private HashMap<String, SoundSampleEntity> soundsPathsToEntity;
    private SoundPool soundPool;
    /**
     * Holds the last stream id that SoundPool.play returned for each sample id. Replaying a sample
     * overwrites the entry, so only its latest stream can be paused, resumed or stopped.
     */
    private final HashMap<Integer, Integer> streamIds = new HashMap<>();

    private static SoundsManager instance;

    public static synchronized SoundsManager getInstance(){
        if ( instance == null )
            instance = new SoundsManager();
        return instance;
    }

    public static void createInstance(){
        if ( instance == null )
            instance = new SoundsManager();
    }

    private void setDefaultSounds(){
        ArrayList<Integer> defaultSounds = new ArrayList<>();
        defaultSounds.add(R.raw.sound_correct);
        defaultSounds.add(R.raw.sound_wrong);
        defaultSounds.add(R.raw.end_game_suspens_win);
        defaultSounds.add(R.raw.end_game_win);
        defaultSounds.add(R.raw.applause_sound);
        setSounds(defaultSounds);
        setSoundsPaths(new ArrayList<String>());
    }

    /**
     * Initialisation du SoundPool
     * @param callback appelé quand le dernier son est chargé
     */
    private void initSoundPool(final SoundPoolLoadedCallback callback){
        // Initialisation de musique
        setDefaultSounds();
        // Allows at most 10 simultaneous streams on the music audio stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        // The listener is installed before any load call, so no completion can arrive unobserved.
        soundPool.setOnLoadCompleteListener((SoundPool soundPool, int sampleId, int status) ->{
            SoundSampleEntity soundSampleEntity = getEntity(sampleId);
            Log.e(TAG, "Sound listener : " + soundSampleEntity);
            if ( soundSampleEntity != null ){
                Log.e(TAG, "Sound listener : setLoaded");
                // A status of 0 means the load succeeded. Otherwise loaded stays false, and the
                // resource-based play methods skip the sound.
                soundSampleEntity.setLoaded(status == 0);
            }
            // The callback fires when the completed sample's id equals the largest sample id
            // recorded in the resource map. With no resource map it compares against 0.
            if ( sampleId == calculateMaxSampleId() ){
                Log.e(TAG, "Sound listener : onSoundsLoaded");
                callback.onSoundsLoaded();
            }
        });
    }

    public void initializeSoundPool(Context context, final SoundPoolLoadedCallback callback) {
        // on charge le soundPool
        this.initSoundPool(callback);
        // puis on charges les sons par défaut prédéfinies dans la classe
        initMapping(context);
    }

    /**
     * The extra resource ids are appended after the defaults are reset and before mapping, so they
     * load together with the defaults.
     */
    public void initializeSoundPoolWithAdditionalSounds(Context context, final ArrayList<Integer> soundsToAdd, final SoundPoolLoadedCallback callback) {
        this.initSoundPool(callback);
        sounds.addAll(soundsToAdd);
        initMapping(context);
    }

    /**
     * Only path sounds are added here, and the resource map is neither rebuilt nor cleared.
     */
    public void initializeSoundPoolWithAdditionalSounds(final ArrayList<String> soundsPathsToAdd, final SoundPoolLoadedCallback callback) {
        this.initSoundPool(callback);
        soundsPaths.addAll(soundsPathsToAdd);
        initMapping();
    }


    private void initMapping() {
        // gère les sons non compris dans le APK et comme tel, nécessitent d'être réchargés à
        // chaque démarrage
        int soundsCount = soundsPaths.size();
        soundsPathsToEntity = new HashMap<>();
        for(int i=0;i<soundsCount;i++){
            // Starts with sample id 0 and not loaded. The load below replaces the id, and the
            // listener sets the loaded flag.
            SoundSampleEntity soundSampleEntity = new SoundSampleEntity(0, false);
            soundsPathsToEntity.put(soundsPaths.get(i), soundSampleEntity);
        }

        // Priorities run 1, 2, 3… in HashMap iteration order, not in list order.
        int priority = 0;
        for ( HashMap.Entry<String, SoundSampleEntity> entry : soundsPathsToEntity.entrySet() ) {
            priority++;
            int sampleId = soundPool.load(entry.getKey(), priority);
            SoundSampleEntity value = entry.getValue();
            value.setSampleId(sampleId);
        }
    }

    private void initMapping(Context context) {
        int soundsCount = sounds.size();
        soundIdsToEntity = new HashMap<>();
        for(int i=0;i<soundsCount;i++){
            SoundSampleEntity soundSampleEntity = new SoundSampleEntity(0,false);
            soundIdsToEntity.put(sounds.get(i), soundSampleEntity);
        }
        int priority = 0;
        for ( HashMap.Entry<Integer, SoundSampleEntity> entry : soundIdsToEntity.entrySet() ) {
            priority ++;
            // The returned sample id is stored right away, so the load listener can match it with
            // getEntity.
            int soundPoolIdLoad = soundPool.load(context, entry.getKey(), priority);
            Log.i("soundsPoolIdLoad", soundPoolIdLoad+"");
            SoundSampleEntity value = entry.getValue();
            value.setSampleId(soundPoolIdLoad);
        }
    }

    /**
     * Scans resource entries only, so path-loaded samples never trigger the callback through this
     * value.
     */
    private int calculateMaxSampleId(){
        int highestId = 0;
        if ( soundIdsToEntity == null )
            return highestId;
        for ( HashMap.Entry<Integer, SoundSampleEntity> entry : soundIdsToEntity.entrySet() ) {
            SoundSampleEntity value = entry.getValue();
            if ( value.getSampleId() > highestId )
                highestId = value.getSampleId();
        }
        return highestId;
    }

    /**
     * Linear search, first over resource entries and then over path entries. It returns null when
     * no entry holds this sample id.
     */
    private SoundSampleEntity getEntity(int id){
        if ( soundIdsToEntity != null )
        for ( HashMap.Entry<Integer, SoundSampleEntity> entry : soundIdsToEntity.entrySet() ) {
            SoundSampleEntity value = entry.getValue();
            Log.i("soundsPoolIdLoad", "getSampleId : " + value.getSampleId());
            Log.i("soundsPoolIdLoad", "sampleId : " + id);
            if ( value.getSampleId() == id )
                return value;
        }

        for ( HashMap.Entry<String, SoundSampleEntity> entry : soundsPathsToEntity.entrySet() ) {
            SoundSampleEntity value = entry.getValue();
            if ( value.getSampleId() == id )
                return value;
        }

        return null;
    }

    private int streamIdOf(int sampleId) {
        Integer streamId = streamIds.get(sampleId);
        // Yields 0 for a sample that was never played.
        return streamId != null ? streamId : 0;
    }

    // Jouer les musiques à partir du soundpool
    public void playSound(int soundId){
        // soundId is the raw resource id, for example R.raw.sound_correct, not a pool sample id.
        SoundSampleEntity soundSampleEntity = soundIdsToEntity.get(soundId);
        Log.e(TAG, "SoundId : " + soundId);
        Log.e(TAG,String.format("entity : %s | isLoaded : %s",soundSampleEntity,soundSampleEntity != null && soundSampleEntity.isLoaded()));
        if ( soundSampleEntity != null && soundSampleEntity.getSampleId() > 0 && soundSampleEntity.isLoaded()) {
            Log.e(TAG, "play sound : " + soundId + " getSampleId : " + soundSampleEntity.getSampleId());
            Log.e(TAG, "soundPool : " + soundPool);
            // Plays at 0.8 volume on both channels with priority 1, loop 0 (played once) and
            // normal rate.
            streamIds.put(soundSampleEntity.getSampleId(), soundPool.play(soundSampleEntity.getSampleId(), 0.8f, 0.8f, 1, 0, 1f));
        }
    }

    public void resumeSound(int soundId) {
        SoundSampleEntity soundSampleEntity = soundIdsToEntity.get(soundId);
        Log.d("TEST", soundIdsToEntity.size()+"");
        if(soundSampleEntity != null && soundSampleEntity.getSampleId() > 0 && soundSampleEntity.isLoaded()) {
            // Resumes the last stream recorded for this sample, which is typically one paused by
            // pause().
            soundPool.resume(streamIdOf(soundSampleEntity.getSampleId()));
        }
    }

    public void playSound(String path){
        SoundSampleEntity soundSampleEntity = soundsPathsToEntity.get(path);
        Log.d("TEST", (soundsPathsToEntity.size()+" "+(soundSampleEntity != null ? soundSampleEntity.getSampleId()+" "+soundSampleEntity.isLoaded() : "null")));
        if ( soundSampleEntity != null && soundSampleEntity.getSampleId() > 0 ) {
            streamIds.put(soundSampleEntity.getSampleId(), soundPool.play(soundSampleEntity.getSampleId(), 0.8f, 0.8f, 1, 0, 1f));
        }
    }

    public void playSoundWithLoop(int soundId){
        SoundSampleEntity soundSampleEntity = soundIdsToEntity.get(soundId);
        if ( soundSampleEntity != null && soundSampleEntity.getSampleId() > 0 && soundSampleEntity.isLoaded()) {
            // A loop value of -1 repeats the sound until its stream is stopped or paused.
            streamIds.put(soundSampleEntity.getSampleId(), soundPool.play(soundSampleEntity.getSampleId(), 0.8f, 0.8f, 1, -1, 1f));
        }
    }

    public void playSoundTwice(int soundId){
        SoundSampleEntity soundSampleEntity = soundIdsToEntity.get(soundId);
        if ( soundSampleEntity != null && soundSampleEntity.getSampleId() > 0 && soundSampleEntity.isLoaded()) {
            streamIds.put(soundSampleEntity.getSampleId(), soundPool.play(soundSampleEntity.getSampleId(), 0.8f, 0.8f, 1, 2, 1f));
        }
    }

    public void playSoundForCorrectAnswer(){
        playSound(R.raw.sound_correct);
    }

    public void playSoundForWrongAnswer(){
        playSound(R.raw.sound_wrong);
    }

    /**
     * Picks the correct-answer sound for true and the wrong-answer sound for false.
     */
    public void playSoundForCorrectOrWrongAnswer(boolean isCorrectAnswer){
        if ( isCorrectAnswer )
            playSoundForCorrectAnswer();
        else playSoundForWrongAnswer();
    }

    public void playSoundForWin(){
        playSound(R.raw.end_game_win);
    }

    public void playSoundSuspensWin(){
        playSound(R.raw.end_game_suspens_win);
    }


    // Arrêter le soundpool
    public void stop(){
        // Does nothing before an initialize call has created the pool. Each resource and path
        // sample has its latest recorded stream stopped.
        if ( soundPool != null ){
            if ( soundIdsToEntity != null ) {
                for (HashMap.Entry<Integer, SoundSampleEntity> entry : soundIdsToEntity.entrySet()) {
                    SoundSampleEntity value = entry.getValue();
                    // SoundPool.stop expects a stream id, so the last stream started from this
                    // sample is looked up.
                    soundPool.stop(streamIdOf(value.getSampleId()));
                }
            }

            if ( soundsPathsToEntity != null ){
                for ( HashMap.Entry<String, SoundSampleEntity> entry : soundsPathsToEntity.entrySet() ) {
                    SoundSampleEntity value = entry.getValue();
                    soundPool.stop(streamIdOf(value.getSampleId()));
                }
            }

        }
    }

    /**
     * Pauses the latest stream of each resource and path sample. resumeSound restarts one of them
     * by its resource id.
     */
    public void pause() {
        if ( soundPool != null ){
            if ( soundIdsToEntity != null ) {
                for (HashMap.Entry<Integer, SoundSampleEntity> entry : soundIdsToEntity.entrySet()) {
                    SoundSampleEntity value = entry.getValue();
                    soundPool.pause(streamIdOf(value.getSampleId()));
                }
            }

            if ( soundsPathsToEntity != null ){
                for ( HashMap.Entry<String, SoundSampleEntity> entry : soundsPathsToEntity.entrySet() ) {
                    SoundSampleEntity value = entry.getValue();
                    soundPool.pause(streamIdOf(value.getSampleId()));
                }
            }

        }
    }

    private void setSounds(ArrayList<Integer> sounds) {
        this.sounds = sounds;
    }

    private void setSoundsPaths(ArrayList<String> soundsPaths) {
        this.soundsPaths = soundsPaths;
    }

    public ArrayList<Integer> getSounds() {
        return sounds;
    }

    public interface SoundPoolLoadedCallback{
        void onSoundsLoaded();
    }
}
