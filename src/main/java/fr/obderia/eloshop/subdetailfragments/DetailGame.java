package fr.obderia.eloshop.subdetailfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetGame;
import fr.obderia.eloshop.api.data.GameResult;
import fr.obderia.eloshop.helper.AsyncTaskEx;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.GameManager;
import fr.obderia.eloshop.submainfragments.Account;

/**
 * Slot machine: the reels spin for GAME_DURATION, and on until the server has decided win or loss.
 */
public class DetailGame extends SubDetail implements View.OnClickListener {

    /**
     * Shortest spin in ms (6 s).
     */
    private static final int GAME_DURATION = 6000;
    private View mRootView;
    private Button mButtonPlay;
    private View mViewBandit1;
    private View mViewBandit2;
    private View mViewBandit3;
    private TextView mTextViewYouLose;
    private int mCommerceId = 0;
    private UIHelper mUIHelper;
    private GameEngine mCurrentGameEngine;

    public static DetailGame createInstance(int commerceId) {
        DetailGame fragment = new DetailGame();

        Bundle args = new Bundle();
        args.putInt("commerceId", commerceId);

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view is built once and reused. On later calls it is detached from its old
        // parent before being returned.
        if (mRootView == null) {
            // Chargement de l'UI helper
            mUIHelper = new UIHelper(inflater.getContext());

            // On inflate la vue principale
            mRootView = inflater.inflate(R.layout.detail_game, container, false);

            // Récupération des vues du jeu
            mButtonPlay = (Button) mRootView.findViewById(R.id.btnPlay);
            mViewBandit1 = mRootView.findViewById(R.id.viewBandit1);
            mViewBandit2 = mRootView.findViewById(R.id.viewBandit2);
            mViewBandit3 = mRootView.findViewById(R.id.viewBandit3);
            mTextViewYouLose = (TextView) mRootView.findViewById(R.id.textViewYouLose);
            // 0 when the argument is missing.
            mCommerceId = getArguments().getInt("commerceId", 0);
            mButtonPlay.setOnClickListener(this);
        } else {
            // On s'assure simplement que la view n'est pas attachée
            if (mRootView.getParent() != null) ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Si personne joue pour le moment
        if (mCurrentGameEngine == null) {
            // Vérification si il est connecté, au quel cas on doit jouer connecté
            int userId = AccountManager.getSingleton(getActivity()).getId();
            // An id of 0 means no account is logged in.
            if (userId == 0) {
                // On informe qu'il faut etre connecté
                mUIHelper.alert(getResources().getString(R.string.no_account_for_play));
                // On ouvre le fragment "compte"
                openFragment(new Account());
            } else {
                // Vérification si on peut jouer à nouveau
                if (!GameManager.getSingleton(getActivity()).isPlayable(mCommerceId)) {
                    mUIHelper.alert(R.string.alreadyPlay);
                } else {
                    // On désactive le bouton
                    mButtonPlay.setEnabled(false);
                    // On lance le jeu
                    mCurrentGameEngine = new GameEngine(getActivity(), mCommerceId, userId);
                    mCurrentGameEngine.executeImmediatly(new Void[0]);
                }
            }
        }
    }

    private class GameEngine extends AsyncTaskEx<Void, Integer, Void> implements APIRequest.APIRequestListener<GameResult> {

        private Context mContext;
        private GetGame mGetGame;
        /**
         * Filled with drawables vignette_1 to vignette_200. getIdentifier gives 0 for a missing
         * name.
         */
        private int[] mImages = new int[200];
        private long mStartTime = 0;
        private long mStopTime = 0;
        private boolean mHasWin = false;
        private volatile boolean mHasAnswer = false;
        private String mWinMessage;

        public GameEngine(Context context, int commerceId, int userId) {
            mContext = context;
            mGetGame = new GetGame(context, commerceId, userId, this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On force l'invisibilité du message
            mTextViewYouLose.setVisibility(View.INVISIBLE);

            // On cède immédiatement la main pour lancer la requête
            mGetGame.execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loading des images
            for (int i = 0; i < mImages.length; i++) {
                mImages[i] = mContext.getResources().getIdentifier("vignette_" + (i + 1), "drawable", mContext.getPackageName());
            }

            mStartTime = System.currentTimeMillis();
            mStopTime = mStartTime + GAME_DURATION;
            try {
                // One frame every 100 ms for the first 2 s, 250 ms until 4 s, then 500 ms. That is
                // about 20 + 8 + 4 frames, and more at 500 ms until the server's answer is in.
                while (System.currentTimeMillis() < mStopTime || !mHasAnswer) {
                    publishProgress(getRandomImage(), getRandomImage(), getRandomImage());
                    long diff = System.currentTimeMillis() - mStartTime;
                    long delay = 500;
                    if (diff < 2000) {
                        delay = 100;
                    } else if (diff < 4000) {
                        delay = 250;
                    }
                    Thread.sleep(delay);
                }
            } catch (Exception ex) {
                // Rien en fait
            }

            return null;
        }

        private int getRandomImage() {
            // Index from 0 to mImages.length - 1.
            return mImages[(int) Math.floor(Math.random() * mImages.length)];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mViewBandit1.setBackgroundResource(values[0]);
            mViewBandit2.setBackgroundResource(values[1]);
            mViewBandit3.setBackgroundResource(values[2]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (mHasWin) {
                // On lance une image à la bourre
                int rand = getRandomImage();
                // A win shows three identical images.
                onProgressUpdate(rand, rand, rand);
                mTextViewYouLose.setText(mWinMessage);
            } else {
                // Si rien n'est trouvé, on finit avec des images aléatoires
                int rand1 = 0, rand2 = 0, rand3 = 0;
                // Starts at 0,0,0, so it always runs at least once. It repeats until the three
                // images are not all equal.
                while (rand1 == rand2 && rand2 == rand3) {
                    rand1 = getRandomImage();
                    rand2 = getRandomImage();
                    rand3 = getRandomImage();
                }
                onProgressUpdate(rand1, rand2, rand3);
                mTextViewYouLose.setText(R.string.youLose);
            }

            // On rend visible le texte
            mTextViewYouLose.setVisibility(View.VISIBLE);

            // On reactive le bouton
            mButtonPlay.setEnabled(true);

            // Cleared last, so a new click is accepted only after the screen is updated.
            mCurrentGameEngine = null;
        }

        @Override
        public void APIRequestCallback(APIRequest.Result<GameResult> gameResult) {
            // Par défaut, on suppose qu'on a perdu
            mHasWin = false;

            // Si tout s'est bien passé
            if (gameResult.success && gameResult.data != null && gameResult.data.win == 1) {
                mHasWin = true;
                mWinMessage = gameResult.data.message;
            }
            mHasAnswer = true;

        }
    }
}
