/*
 * Runs a balloon-shooting round: balloons from a prebuilt list cross the screen on a repeating
 * spawn timer, the player drags on the bow layout to aim and releases to fire, and a 100 ms timer
 * tests every arrow in flight against visible balloons. onCreate measures the layout once in a
 * global-layout listener, initialize loads the per-level settings and builds the balloon list and
 * goal, and the start button begins the spawn and collision loops and enables aiming. Counters of
 * right and wrong balloons popped or missed are shared by spawn callbacks and collision checks.
 * When right popped plus right missed reaches the target count, the game ends after 500 ms. A new
 * shot is blocked until the bow refill animation, posted after the level's cooldown, finishes.
 */
package com.teltano.games.legacy.games.popballoon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;
import java.util.Random;

public class PopBalloonActivity extends GameActivity implements Animator.AnimatorListener, Animation.AnimationListener {

	private final String TAG = "PopBalloonActivity";

	/**
	 * Balloons in spawn order; onTickCounter is the index of the next one to launch.
	 */
	ArrayList<Element> balloonList;

	RelativeLayout root;
	RelativeLayout bowAndArrow;
	ImageView bow;
	ImageView projectileTemplate;
	ImageView projectile;
	/**
	 * Arrows in flight, oldest first; the head is removed whenever any arrow animation ends.
	 */
	ArrayList<ImageView> firedProjectiles;
	private long bowCooldown;
	TextView nbBalloonPoppedText;
	TextView goalTextView;
	TextView popBalloonScoreText;
	ColorizableButton startGame;
	/**
	 * Four hitbox insets applied in checkCollisions as left, top, right, bottom.
	 */
	int[] drawablesMargins;

	float originProjectileX;
	float originProjectileY;
	float centerBowAndArrowX;
	float centerBowAndArrowY;
	double currentAngleRotation;
	double startAngleRotation;
	Resources resources;

	int level;
	int elementAnimDuration;
	int arrowAnimDuration = 1500;
	int interval; // between each spawn : spawn frequency
	int balloonsOnScreenMaxNb; // nb max of balloons present on screen at the same time
	int currentBalloonsOnScreenNb; // nb balloons currently on screen
	int nbColorsMax;
	int nbColors;
	int nbElements;
	int nbDirection = 2;
	int screenWidth, screenHeight;
	int nbRightElementsToPop, nbRightElementsPopped, nbRightElementsMissed, nbWrongElementsToPop, nbWrongElementsPopped;
	int offsetBalloonX, offsetBalloonY;
	/**
	 * Number of balloons launched so far, compared with nbElements to stop spawning.
	 */
	int onTickCounter;
	/**
	 * Number of ACTION_MOVE events since the last release, used to tell a tap from a drag.
	 */
	int timeHeld;
	boolean isEdith;
	boolean isCoco;
	String elementToPop;
	Handler handler;

	boolean isFiringArrow = false;
	boolean isMovingBow = false;

	MediaPlayer popSoundEffect;

	/**
	 * Guards endGame so the superclass ending runs once even though several end callbacks can be
	 * posted.
	 */
	boolean gameIsRunning = true;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// If the superclass has set doFinish, the activity stops here before any layout is
		// inflated.
		if ( doFinish ) return;
		setContentView( R.layout.game_popballoon_layout );

		handler = new Handler();
		root = findViewById( R.id.popballoon_layout );
		resources = getResources();


		bowAndArrow = findViewById( R.id.bowAndArrowLayout );
		bow = findViewById( R.id.bow );
		projectileTemplate = findViewById( R.id.arrowToFire );
		firedProjectiles = new ArrayList<>();

		nbBalloonPoppedText = findViewById( R.id.nbBalloonPoppedText );
		goalTextView = findViewById( R.id.goalTextView );
		startGame = findViewById( R.id.startGame );

		popBalloonScoreText = findViewById( R.id.popballoon_score );

		isCoco = Tools.isResourceTrue( this, R.string.syllabus_funny_display);

		// Sizes and positions are read here because views report zero width and height before the
		// first layout pass; makeNewArrow relies on the template's measured size.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// shifts the bow and the arrow template down by half their height
				bowAndArrow.setY( bowAndArrow.getY() + (bowAndArrow.getHeight() / 2f) );
				projectileTemplate.setY( projectileTemplate.getY() + (projectileTemplate.getHeight() / 2f) );
				centerBowAndArrowX = bowAndArrow.getWidth() / 2f;
				centerBowAndArrowY = bowAndArrow.getHeight() / 2f;
				// The arrow origin is captured after the shift, so every refill returns arrows to
				// the shifted spot.
				originProjectileX = projectileTemplate.getX();
				originProjectileY = projectileTemplate.getY();
				projectile = makeNewArrow();
				refillBow(false);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;

				if (getResources().getString(R.string.app_sub_name).equals("EHPAD")) {
					LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
					scoreLayout.setVisibility(View.INVISIBLE);
				}

				popBalloonScoreText.setText(resources.getString(R.string.score) + resources.getString(R.string.two_points));

				// Removing the listener keeps the half-height shift from being applied again on
				// later layout passes.
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		startGame.configureNextButton();
		initialize();
	}


	@Override // GameActivity
	protected void initialize() {

		initVariables();
		initGraphicsAndGoal();

		startGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame.setVisibility(View.GONE);
				startGameTasks();
				initRotatingBow();
			}
		});

		startGame();
	}

	public void initVariables() {

		// Game levels start at 1, so this gives the zero-based index used in every per-level
		// resource array below; level 1 reads element 0.
		level = Game.currentGame.level - 1;

		onTickCounter = 0;
		nbRightElementsPopped = 0;
		nbWrongElementsPopped = 0;
		nbRightElementsToPop = 0;
		nbWrongElementsToPop = 0;
		nbRightElementsMissed = 0;
		timeHeld = 0;

		bowCooldown = resources.getIntArray(R.array.popballoon_bow_cooldown)[level];
		elementAnimDuration = resources.getIntArray(R.array.element_anim_duration) [level];
		balloonsOnScreenMaxNb = resources.getIntArray(R.array.popballoon_max_number_of_balloons_on_screen)[level];
		interval = resources.getIntArray(R.array.popballoon_spawn_interval)[level];

		nbColors = resources.getIntArray(R.array.popballoon_nb_colors)[level];
		int[] colorNumbers = resources.getIntArray(R.array.popballoon_nb_colors);
		// The last entry of the per-level color counts sizes the drawable array and bounds the
		// random target color.
		nbColorsMax = colorNumbers[colorNumbers.length-1];
	
		nbElements = resources.getIntArray(R.array.nb_elements_per_level)[level];
		drawablesMargins = resources.getIntArray(R.array.element_hitbox_margins);
	}

	public void initRotatingBow() {
		bowAndArrow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release, fewer than five move events count as a tap and restore the angle
				// taken at ACTION_DOWN; otherwise the last drag angle is kept. Release returns
				// before the angle is recomputed, so the release point itself never changes the
				// aim.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					isMovingBow = false;
					if (timeHeld < 5) {
						Log.d(TAG, "Touch");
						currentAngleRotation = startAngleRotation;
					}
					else {
						Log.d(TAG, "Slide");
					}
					timeHeld = 0;
					shootArrow();
					return true;
				}
				// Angle in degrees from the layout center to the finger, in (-180, 180]; because
				// screen y grows downward, a touch 10 px right and 10 px above the center gives
				// -45.
				currentAngleRotation = Math.toDegrees( Math.atan2(
					event.getY() - centerBowAndArrowY, 
					event.getX() -  centerBowAndArrowX)
				);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startAngleRotation = currentAngleRotation;
					Log.d(TAG, "startRotation: " + startAngleRotation);
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isMovingBow = true;
					Log.d(TAG, "ArrowAngle: " + projectile.getRotation());
					Log.d(TAG, "CurrentAngleRotation: " + currentAngleRotation);
					timeHeld++;
				}

				bow.setRotation( (float) currentAngleRotation);
				projectile.setRotation( (float) currentAngleRotation);
				return true;
			}
		});
	}


	/**
	 * The projectile field must still hold the arrow being fired when startArrowAnimation runs,
	 * since the animators target it; only afterwards is it moved to the fired list and replaced by
	 * a hidden new arrow, which the delayed refill then shows.
	 */
	public synchronized void shootArrow() {
		if (!isFiringArrow)
		{
			isFiringArrow = true;
			startArrowAnimation();
			handler.postDelayed( runnableRefillBow, bowCooldown  );
			firedProjectiles.add(projectile);
			projectile = makeNewArrow();
			
		}
	}

	public void initGraphicsAndGoal() {

		int[] balloonDrawableIds;
		int[] balloonColorIds;
		int[] balloonElementIds;

		// Only three colors exist in this mode, so the drawable loop below needs nbColorsMax to be
		// at most 3 here and at most 4 otherwise.
		if ( isCoco ) {
			balloonDrawableIds = new int[]{R.drawable.scrollandcatch_balloon_red, R.drawable.scrollandcatch_balloon_blue, R.drawable.scrollandcatch_balloon_green};
			balloonColorIds = new int[]{R.string.scrollandcatch_color_red, R.string.scrollandcatch_color_blue, R.string.scrollandcatch_color_green};
			balloonElementIds = new int[]{R.string.element_red, R.string.element_blue, R.string.element_green};
		}
		else {
			balloonDrawableIds = new int[]{ R.drawable.scrollandcatch_balloon_red, R.drawable.scrollandcatch_balloon_blue, R.drawable.scrollandcatch_balloon_green, R.drawable.scrollandcatch_balloon_yellow};
			balloonColorIds = new int[]{ R.string.scrollandcatch_color_red, R.string.scrollandcatch_color_blue, R.string.scrollandcatch_color_green, R.string.scrollandcatch_color_yellow};
			balloonElementIds = new int[]{ R.string.element_red, R.string.element_blue, R.string.element_green, R.string.element_yellow};
		}

		Drawable[] balloonDrawables = new Drawable[nbColorsMax];
		for ( int i = 0; i < nbColorsMax ; i++ ) {
			balloonDrawables[ i ] = resources.getDrawable( balloonDrawableIds[ i ] );
		}

		String availableColorString[] = new String[ balloonColorIds.length ];
		for ( int i = 0; i < balloonColorIds.length ; i++ ) {
			availableColorString[ i ] = getString( balloonColorIds[ i ] );
		}

		String availableElementString[] = new String[ balloonElementIds.length ];
		for ( int i = 0; i < balloonElementIds.length ; i++ ) {
			availableElementString[ i ] = getString( balloonElementIds[ i ] );
		}

		int colorFocusIdx;
		if (nbColors == 1) {
			colorFocusIdx = 0;
		} else {
			// Picks the target color among the first nbColorsMax colors; with a single color the
			// target is always index 0.
			colorFocusIdx = new Random().nextInt( nbColorsMax );
		}

		elementToPop = availableColorString[  colorFocusIdx ];

		balloonList = Element.createElementsNbColors(nbColors, nbElements, availableColorString, balloonDrawables, root, this, colorFocusIdx);

		// Each balloon whose name equals the target color string counts toward the right total,
		// every other one toward the wrong total; these totals decide when the game ends and feed
		// the score.
		for (int i = 0 ; i < balloonList.size() ; i++) {
			if (balloonList.get(i).getFileName().equals(elementToPop)) {
				nbRightElementsToPop++;
			}
			else {
				nbWrongElementsToPop++;
			}
		}

		String goalString = String.format( resources.getString( R.string.goalString ), availableElementString[ colorFocusIdx ] );
		ImageView goalImage = findViewById( R.id.goalImage );
		goalTextView.setText( goalString );
		goalImage.setImageResource( balloonDrawableIds[ colorFocusIdx ] );
	} 

	public void startArrowAnimation() {

		float angleFinal = (float) currentAngleRotation;

		float absoluteAngleRotation = Math.abs(angleFinal);
		
		// Angles within 45 degrees of zero either way use the up path, larger ones the side path;
		// for example 30 goes up and -60 goes to the side.
		if (absoluteAngleRotation >= 0 && absoluteAngleRotation <= 45) { //Main up
			startAnimationMainUp(angleFinal);

		}
		else { // Main side
			startAnimationMainSide(angleFinal);
		}
	}

	public void startAnimationMainUp(float angleFinal) {
		Log.d(TAG, "startAnimationMainUp");
		// Negative angles are mirrored so tan stays positive, and the sign is reapplied when
		// choosing the X target.
		boolean isNegative = false;
		if (angleFinal < 0) {
			angleFinal = -angleFinal;
			isNegative = true;
		}
		
		ObjectAnimator translationY = ObjectAnimator.ofFloat(projectile, "translationY",  -projectile.getHeight());
		translationY.setDuration(arrowAnimDuration);

		// Horizontal target is half the screen width plus the offset the aim angle gives over a
		// full screen height; on a 1080x1920 screen, 30 degrees gives 540 + 1920 × 0.577 ≈ 1648.5,
		// and -30 gives about -568.5.
		double arrowFinalRemainingXDiff = ((double) screenWidth / 2.0) + ((double) screenHeight * Math.tan(Math.toRadians(angleFinal)));
		if (isNegative) {
			arrowFinalRemainingXDiff = ((double) screenWidth / 2.0) - ((double) screenHeight * Math.tan(Math.toRadians(angleFinal)));
		}

		ObjectAnimator translationX = ObjectAnimator.ofFloat(projectile, "translationX", (float) arrowFinalRemainingXDiff);
		Log.d(TAG, "startAnimationMainUp: Moving to "+ arrowFinalRemainingXDiff);

		translationX.setDuration(arrowAnimDuration);

		AnimatorSet animatorSet = new AnimatorSet();
		// At exactly zero degrees only the vertical move is played.
		if (angleFinal != 0) {
			animatorSet.playTogether(translationY, translationX);
		}
		else {
			animatorSet.play(translationY);
		}
		
		// Registering the activity lets onAnimationEnd remove the oldest fired arrow; since every
		// arrow uses arrowAnimDuration, arrows finish in firing order, which is why the head of
		// the list is the one removed.
		animatorSet.addListener(this);
		animatorSet.start();
	}

	public void startAnimationMainSide(float angleFinal) {

		Log.d(TAG, "startAnimationMainSide");
		double remainingYDiff = 0;
		float remainingAngle;

		int translationXDiff = 0;
		// Negative angles send the arrow off the left edge by its width, positive ones to the
		// right screen edge; remainingAngle is the angle left before reaching ±90.
		if ( angleFinal < 0) {
			translationXDiff = -projectile.getWidth();
			remainingAngle = Math.abs(-90-angleFinal);

		}
		else {
			translationXDiff = screenWidth;
			remainingAngle = 90 - angleFinal;
		}
		// For 60 degrees on a 1080x1920 screen, remainingAngle is 30, remainingYDiff is 540 ×
		// 0.577 ≈ 311.8, and the vertical target below is 1920 - 311.8 ≈ 1608.2; -60 gives the
		// same value.
		remainingYDiff = screenWidth/2.0 * Math.tan(Math.toRadians(remainingAngle));

		ObjectAnimator translationX = ObjectAnimator.ofFloat(projectile, "translationX", translationXDiff);
		translationX.setDuration(arrowAnimDuration);

		ObjectAnimator translationY = ObjectAnimator.ofFloat(projectile, "translationY",  (float) (screenHeight - remainingYDiff));
		Log.d(TAG, "startAnimationMainSide: Moving to "+ remainingYDiff);

		translationY.setDuration(arrowAnimDuration);

		AnimatorSet animatorSet = new AnimatorSet();
		if (remainingAngle != 0) {
			animatorSet.playTogether(translationY, translationX);	
		}
		else {
			animatorSet.play(translationY);
		}
		animatorSet.addListener(this);
		
		animatorSet.start();
	}

	public void spawnBalloon(){

		Log.d(TAG, " ballonsSpawned: " + onTickCounter +", balloonsToSpawn: " + nbElements );
		Log.d(TAG, " balloonsOnScreen: " + currentBalloonsOnScreenNb +", max: " + balloonsOnScreenMaxNb );

		// A balloon is launched only while some remain unspawned and the on-screen count is below
		// the level cap; otherwise this tick does nothing and the timer tries again after
		// interval.
		if ( onTickCounter < nbElements && currentBalloonsOnScreenNb < balloonsOnScreenMaxNb) { //spawns a balloon
		
			final Element element = balloonList.get( onTickCounter );
			final ImageView ivElement = element.getImage();
			AnimatorSet balloonAnimation = getAnimation( ivElement );

			balloonAnimation.addListener( new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					// if balloon ran out of screen
					if (!element.isPopped()) {
						currentBalloonsOnScreenNb--;
						if (elementToPop.equals(element.getFileName())) {
							nbRightElementsMissed += 1;
						}
					}

					// Immediatly hides balloon
					ivElement.setVisibility( View.INVISIBLE );

					// This can be reached by several balloons, posting the end callback more than
					// once; endGame's gameIsRunning flag makes later calls do nothing beyond
					// stopping tasks.
					if (nbRightElementsPopped + nbRightElementsMissed >= nbRightElementsToPop) {

						handler.postDelayed(runnableEndGame , 500);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

			});

			balloonAnimation.start();
			ivElement.setVisibility( View.VISIBLE );
			// Both counters are raised only after the animation has started.
			onTickCounter++;
			currentBalloonsOnScreenNb++;
		}
	}

	/**
	 * Builds a fresh AnimatorMaker per balloon with the level duration, two directions and the
	 * screen size, positions the view for the maker's chosen direction, then returns its show
	 * animation.
	 */
	public AnimatorSet getAnimation( ImageView ivElement ) {
		AnimatorMaker animatorMaker = new AnimatorMaker( elementAnimDuration , nbDirection, screenWidth, screenHeight);
		setParams( animatorMaker, ivElement );
		animatorMaker.makeAnimation( ivElement );
		AnimatorSet showAnimations = animatorMaker.getShowAnimation();
		return showAnimations;
	}

	public void setParams( AnimatorMaker maker, ImageView ivElement ) {
		// set element params and initialize each spawn point
		RelativeLayout.LayoutParams balloonParams = Element.setParams( this, isCoco, maker.getDirection() );

		ivElement.setLayoutParams( balloonParams );
		// Direction 0 or 1 sets X to plus or minus the image width, and 2 or 3 sets Y to plus or
		// minus its height.
		if (maker.getDirection() == 0)
			ivElement.setX( ivElement.getWidth() );
		if (maker.getDirection() == 1)
			ivElement.setX( -ivElement.getWidth() );
		if (maker.getDirection() == 2)
			ivElement.setY( ivElement.getHeight() );
		if (maker.getDirection() == 3)
			ivElement.setY( -ivElement.getHeight() );
	}


	public void checkCollisions() {

		Rect arrowRect = new Rect();
		
		// Every arrow in flight is tested against every unpopped visible balloon on each 100 ms
		// tick.
		for (ImageView indexedProjectile : firedProjectiles) {
			indexedProjectile.getHitRect(arrowRect);
		
			for (final Element element : balloonList) {
				if (!element.isPopped() && element.getImage().getVisibility() == View.VISIBLE) {

					Rect balloonRect = new Rect();
					element.getImage().getHitRect(balloonRect);
					// Shrinks the balloon hitbox by the margins; with margins {10, 20, 10, 20}, a
					// 100x150 hit rect becomes 80x110.
					balloonRect.set(balloonRect.left + drawablesMargins[0], balloonRect.top + drawablesMargins[1], balloonRect.right - drawablesMargins[2], balloonRect.bottom - drawablesMargins[3]);
					
					if (Rect.intersects(arrowRect, balloonRect))
					{
						playPopEffect();
						// Hiding the balloon and marking it popped keeps it out of later checks;
						// its running animation still ends later and reaches the spawn listener.
						element.getImage().setVisibility(View.INVISIBLE);
						if (elementToPop.equals(element.getFileName())) {
							nbRightElementsPopped++;
						}
						else {
							nbWrongElementsPopped++;
						}
						element.setPopped(true);
						currentBalloonsOnScreenNb--;

						if (nbRightElementsPopped + nbRightElementsMissed >= nbRightElementsToPop) {
							handler.postDelayed(runnableEndGame , 500);
						}
					}
				}
			}

			// The on-screen score is refreshed only while at least one arrow is in flight, since
			// this sits inside the arrow loop.
			String scoreText = Integer.toString(nbRightElementsPopped);
			nbBalloonPoppedText.setText(scoreText);
		}
		
	}

	public void startGameTasks() {
		// Each runnable runs once right away and then reschedules itself; stopGameTasks cancels
		// the pending reposts.
		runnableSpawnBalloons.run();
		runnableCheckCollisions.run();
	}

	public void stopGameTasks() {
		handler.removeCallbacks( runnableSpawnBalloons );
		handler.removeCallbacks( runnableCheckCollisions );
	}

	public void playPopEffect() {
		// Releases the previous player before making a new one, so rapid pops restart the sound
		// rather than overlap. create can return null, which is checked before start.
		if ( popSoundEffect != null ){
			popSoundEffect.release();
		}
		popSoundEffect = MediaPlayer.create( this, R.raw.balloon_pop );

		if ( popSoundEffect != null ) {
			popSoundEffect.start();
		}
	}

	@Override
	public void calculScore() {
		super.calculScore();
		Log.e( TAG, "right elements popped: " + nbRightElementsPopped );
		Log.e( TAG, "right elements to pop: " + nbRightElementsToPop );
		Log.e( TAG, "wrong elements popped: " + nbWrongElementsPopped );
		Log.e( TAG, "wrong elements to pop: " + nbWrongElementsToPop );

		gameScore.setScore1( nbRightElementsPopped );
		gameScore.setScore2( nbRightElementsToPop );
		gameScore.setScore3( nbWrongElementsPopped );
		gameScore.setScore4( nbWrongElementsToPop );

		gameParams.setNbRightAnswers( gameScore.getScore1() );
		// Wrong answers are target balloons not popped plus non-target balloons popped; with 8
		// targets, 6 popped and 2 wrong pops this gives 6 right and 4 wrong.
		gameParams.setNbWrongAnswers( gameScore.getScore2() - gameScore.getScore1() + gameScore.getScore3() );
	}

	@Override
		public void quitGame() {
		super.quitGame();
		stopGameTasks();
	}


	@Override
	protected ViewGroup getGameLayout() {
		return root;
	}

	Runnable runnableSpawnBalloons = new Runnable(){
		public void run() {
			try {
				spawnBalloon();
			}
			finally {
				// always reschedules, even if spawning throws an exception
				handler.postDelayed( runnableSpawnBalloons , interval);
			}
		}
	};

	Runnable runnableCheckCollisions = new Runnable() {
		public void run() {
			try {
				checkCollisions();
			}
			finally {
				// Collision checks repeat every 100 ms, and the finally block keeps the loop alive
				// if a check throws.
				handler.postDelayed( runnableCheckCollisions, 100 );
			}
		}
	};

	Runnable runnableRefillBow = new Runnable() {
		public void run() {
			refillBow( true );
		}
	};


	@Override
	public void onAnimationStart(Animator animator) {}

	@Override
	public synchronized void onAnimationEnd(Animator animator) {
		
		if (firedProjectiles.isEmpty()) return;
		
		// Removes the oldest fired arrow, relying on arrows finishing in the order they were
		// fired.
		ImageView thatProjectile = firedProjectiles.remove(0);
		root.removeView(thatProjectile);
	}

	@Override
	public void onAnimationCancel(Animator animator) {}

	@Override
	public void onAnimationRepeat(Animator animator) {}

	public void refillBow( boolean isAnimated) {

		projectile.setVisibility(View.VISIBLE);
		
		// Only the animated refill has a listener, and its end is what clears isFiringArrow; the
		// unanimated first refill needs none because the flag starts false.
		if (isAnimated) {
			Animation refillAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
			refillAnimation.setAnimationListener(this);
			projectile.startAnimation(refillAnimation);
		}
		
		// The arrow is reset to the measured origin and turned to the current aim, so the next
		// shot starts from the bow at the shown angle.
		projectile.setX(originProjectileX);
		projectile.setY(originProjectileY);
		projectile.setRotation( (float) currentAngleRotation );
	}

	private ImageView makeNewArrow() {
		// Each arrow starts hidden, sized like the measured template and added to root; it becomes
		// visible only when refillBow runs.
		ImageView newProjectile = new ImageView(this);
		newProjectile.setVisibility(View.INVISIBLE);
		newProjectile.setBackgroundResource(R.drawable.ball_realball1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				projectileTemplate.getWidth(),
				projectileTemplate.getHeight()
				);
		newProjectile.setLayoutParams(params);
		root.addView(newProjectile);
		return newProjectile;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Ends the cooldown: shootArrow accepts a new shot only after the refill slide-in has
		// finished.
		isFiringArrow = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}


	Runnable runnableEndGame = new Runnable() {
		public void run() {
			endGame();
		}
	};


	@Override
	public void endGame() {
		// Tasks are stopped on every call, but the superclass ending runs only on the first.
		stopGameTasks();
		if (gameIsRunning) {
			gameIsRunning = false;
			super.endGame();
		}
	}
}
