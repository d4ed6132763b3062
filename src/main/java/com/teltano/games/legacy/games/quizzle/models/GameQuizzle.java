/*
 * Loads one round of the picture quiz and checks the player's title guesses. In online mode a
 * background thread fetches the challenges, the image and the title choices, then posts board
 * creation back to the UI thread. In offline mode local images and challenges load on the calling
 * thread and the board is built straight away. Each path picks the current image and a set of
 * candidate titles, and builds the Board only when challenges exist; failures show a toast and
 * finish the activity. The context must be a QuizzleGameActivity.
 */
package com.teltano.games.legacy.games.quizzle.models;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.ChallengeQuestionProvider;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageProvider;
import com.teltano.games.legacy.games.OnlineChallengeWithImageProvider;
import com.teltano.games.legacy.games.quizzle.activities.QuizzleGameActivity;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.server.DownloadFileInterface;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameQuizzle implements DownloadFileInterface {
	
	/**
	 * Caps the title options in offline mode; with 5 images only 5 titles are used.
	 */
	private static int nbAnswersToShow = 8;
	public Thread      getQuizzles;
	
	private ExtractorGames extractorGames;
	private AppManager appManager;
	
	/**
	 * Reassigned by each constructor call, so it refers to the most recently created instance.
	 */
	public static GameQuizzle game;
	private Context       context;
	private String        savedState;
	
	public GameImage currentQuizzle;
	public String[]  randomTitles;
	
	protected ChallengeQuestion[] challenges;
	/**
	 * Once set true it stays true, so later presses cannot undo a correct answer.
	 */
	private   boolean             imgAnswered = false;
	
	public Board board;
	
	private static final String TAG = "GameQuizzle";
	
	public GameQuizzle( Context context, String savedState ) {
		Log.d( TAG, "GameQuizzle" );
		
		this.context = context;
		appManager = AppManager.getAppManager( context );
		game = this;
		this.savedState = savedState;
	}
	
	public void loadGame( final int level ) {
		
		QuizzleGameActivity quizzleGameActivity = ( (QuizzleGameActivity) context );
		// One challenge per grid cell, e.g. 4 rows by 5 columns gives 20.
		final int challengesNumber = quizzleGameActivity.getRows() * quizzleGameActivity.getCols();
		
		if ( Game.currentGame.onlineMode ) {
			getOnlineChallenges( level, challengesNumber );
		}
		else {
			// OFFLINE MODE
			
			extractorGames = new ExtractorGames( context );
			GameImage[] gameImages = getGameImagesFromResources( level );
			getLocalChallenges( gameImages, level, challengesNumber );
		}
	}
	
	private void getOnlineChallenges( final int level, final int challengesNumber ) {
		Log.d( TAG, "In online mode" );
		
		final OnlineChallengeWithImageProvider quizzleOnlineChallengeProvider =
				new OnlineChallengeWithImageProvider( context, Game.currentGame.mnemonic, Game.language, Game.currentGame.mode );
		
		// Runs off the UI thread; anything touching views is posted back with runOnUiThread.
		getQuizzles = new Thread() {
			public void run() {
				challenges = quizzleOnlineChallengeProvider.getChallenges( level, challengesNumber, true );
				// A null result means the fetch failed, so the activity is closed instead of
				// building a board.
				if ( challenges == null ) {
					( (QuizzleGameActivity) context ).runOnUiThread( new Runnable() {
						@Override
						public void run() {
							quitCurrentActivity( context.getString( R.string.passynchro_res ) );
						}
					} );
				}
				else {
					Log.d( TAG, "Challenges " + challenges.length + "//get image" );
					currentQuizzle = quizzleOnlineChallengeProvider.getCurrentImage();
					// Candidate titles are built from the provider's title list together with the
					// correct title.
					randomTitles = GameImage.generateRandomTitles( quizzleOnlineChallengeProvider.getTitlesList(), currentQuizzle.title );
					( (QuizzleGameActivity) context ).runOnUiThread( new Runnable() {
						@Override
						public void run() {
							initBoard( savedState );
						}
					} );
				}
			}
		};
		getQuizzles.start();
	}
	
	private void getLocalChallenges( GameImage[] gameImages, int level, int challengesNumber ) {
		
		// gameImages is null when the provider or image lookup failed; challenges are still loaded
		// below.
		if ( gameImages != null ) {
			int randomIndex = getGameImageIndex( gameImages.length );
			currentQuizzle = gameImages[ randomIndex ];
			// The chosen index is passed so the correct image's title is known, e.g. 12 images
			// give 8 titles.
			randomTitles = GameImage.generateRandomTitles(
					Math.min( nbAnswersToShow, gameImages.length ),
					gameImages, randomIndex
			);
		}
		
		ChallengeQuestionProvider challengeQuestionProvider =
				new ChallengeQuestionProvider( context, Game.QUIZZLE.mnemonic, Game.language );
		challenges = challengeQuestionProvider.getChallenges( Person.currentPerson, level, challengesNumber );
		initBoard( savedState );
	}
	
	private void initBoard( String savedState ) {
		// Both online and offline paths reach this check, so a missing challenge set always ends
		// the activity before a board exists.
		if ( challenges == null ) {
			quitCurrentActivity( context.getString( R.string.passynchro_res ) );
			return;
		}
		// The board is created before the activity is told initialisation is finished.
		this.board = new Board( context, this, savedState );
		( (QuizzleGameActivity) context ).finishInitialisation();
	}
	
	private GameImage[] getGameImagesFromResources( int level ) {
		
		System.out.println( "theQuizzles : " + context.getResources().getString( R.string.quizzle_provider ) );
		GameImageProvider gameImageProvider;
		// Any exception here returns null without closing the activity.
		try {
			gameImageProvider = GameImageProvider.getGameImageProvider(
					context.getResources().getString( R.string.quizzle_provider )
			);
		} catch ( Exception e ) {
			e.printStackTrace();
			
			return null;
		}
		
		// The game mode names the image file unless a bilingual manager supplies a per-language
		// file.
		String xmlContentFileName = Game.currentGame.mode;
		if ( Game.getBilingualManager() != null ) {
			String stringArrayName = Game.currentGame.mnemonic + "Languages";
			int arrayId = context.getResources().getIdentifier( stringArrayName, "array", context.getPackageName() );
			// Looks up an array named after the mnemonic plus "Languages" and indexes it by
			// Game.language; an id of 0 means no such array, so the app language is used.
			String languageWord = ( arrayId != 0 ) ? context.getResources().getStringArray( arrayId )[ Game.language ]
					: AppManager.getAppManager().getLang();
			
			xmlContentFileName = Game.getBilingualManager().getGameImageFile( languageWord );
		}
		Log.d( TAG, "getGameImagesFromResources: call getGameImages " + xmlContentFileName );
		GameImage[] allTheQuizzles = gameImageProvider.getGameImages( context, level, xmlContentFileName );
		
		if ( allTheQuizzles == null ) {
			Log.e( TAG, "getGameImagesFromResources: allTheQuizzles null" );
			quitCurrentActivity( context.getString( R.string.passynchro_res ) );
			return null;
		}
		
		// Restricted freemium keeps only images marked inFreemium; if none remain the activity
		// closes.
		if ( appManager.isRestrictedFreemium() ) {
			List<GameImage> filteredQuizzles = new ArrayList<>();
			
			for ( GameImage gameImage : allTheQuizzles ) {
				if ( gameImage.inFreemium ) {
					filteredQuizzles.add( gameImage );
				}
			}
			
			if ( filteredQuizzles.size() == 0 ) {
				quitCurrentActivity( context.getString( R.string.passynchro_res ) );
				return null;
			} else {
				allTheQuizzles = new GameImage[filteredQuizzles.size()];
				
				for ( int i = 0; i < allTheQuizzles.length; i++ ) {
					allTheQuizzles[ i ] = filteredQuizzles.get( i );
				}
			}
		}
		
		return allTheQuizzles;
	}
	
	private void quitCurrentActivity( String message ) {
		Tools.showToastBackgroundWhite( context, message );
		( (Activity) context ).finish();
	}
	
	protected int getGameImageIndex( int arrayLength ) {
		Random alea = new Random();
		// Returns a value from 0 to arrayLength minus 1; arrayLength must be positive or nextInt
		// throws.
		return alea.nextInt( arrayLength );
	}
	
	public ChallengeQuestion getChallenge( int i ) {
		return challenges[ i ];
	}
	
	//Removes the opened challenge id from the person's info and saves it
	public void setOpenedChallenges( ChallengeQuestion ch1 ) {
		String id = Integer.toString( ch1.getId() );
		GamePersonInfo infoPerson = Person.currentPerson.getGamePersonInfo();
		// Removes this challenge id from the person's info1 id list before saving.
		infoPerson.setInfo1( com.teltano.games.legacy.common.utils.Tools.removeIdsFromIdList( infoPerson.getInfo1(), id ) );
		
		// The database is opened, written and closed in this order for each save.
		extractorGames.open(); // Ouverture de la BDD
		extractorGames.setGamePersonInfo( infoPerson ); // Enregistrement des infos
		extractorGames.close();
	}
	
	public boolean verifyAnswer( int indexPressedTitle ) {
		Log.i( TAG, "verifyAnswer()" );
		
		// An index of -1 means no title was pressed; it is never compared.
		if ( !imgAnswered && indexPressedTitle != -1 ) {
			if ( randomTitles[ indexPressedTitle ].equals( currentQuizzle.title ) ) {
				imgAnswered = true;
			}
		}
		return imgAnswered;
	}
	
	public ChallengeQuestion[] getChallenges() {
		return challenges;
	}
	
	/**
	 * Download callbacks have no effect here.
	 */
	@Override
	public void onDownloadSuccess() {
	
	}
	
	@Override
	public void onDownloadFailure( Exception e ) {
	
	}
	
	@Override
	public void onDownloadProgress( long l, int i ) {
	
	}
	
	/**
	 * Package-private read of the answered flag for classes in this package.
	 */
	boolean getImgAnswered() {
		return imgAnswered;
	}
}
