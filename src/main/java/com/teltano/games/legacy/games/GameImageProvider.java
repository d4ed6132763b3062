package com.teltano.games.legacy.games;

import android.content.Context;

/**
 * Base for image providers; a concrete subclass is picked by name at run time through
 * getGameImageProvider.
 */
abstract public class GameImageProvider {

    /**
    Instancie un provider de GameImage

    @param className nom entier de la classe
    @return instance de la classe ayant ce nom
	*/
    public static GameImageProvider getGameImageProvider(String className)
        throws Exception {
        // The class must have a public no-argument constructor and extend GameImageProvider,
        // otherwise this throws, or a ClassCastException follows.
        return ((GameImageProvider)Class.forName(className).newInstance());
    }

    /**
    Les fournisseurs implantent cette méthode pour fournir des GameImage
    à une question donnée

    @param context le context
	*/
    abstract public GameImage[] getGameImages(Context context, int level,
        String gameName);
}
