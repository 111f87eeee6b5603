package com.amazon.kfx.serdes.manifest;

import com.amazon.kaf.kfx.ContentRef;
import com.amazon.kaf.kfx.KfxSymbol;

import annotation.Accessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Player options.
 *
 */
public class PlayerOptions
{
    /** Type of the player */
    private KfxSymbol type;
    /** Play images */
    private List<ContentRef> playImages;
    /** Pause images */
    private List<ContentRef> pauseImages;

    /**
     * Both image lists start empty, so the serializer never sees null lists unless a setter passes
     * one in.
     */
    public PlayerOptions( KfxSymbol type )
    {
        this.type= type;
        playImages= new ArrayList<ContentRef>();
        pauseImages= new ArrayList<ContentRef>();
    }

    @Accessor
    public KfxSymbol getType()
    {
        return type;
    }

    @Accessor
    public void setType( KfxSymbol type )
    {
        this.type= type;
    }

    /**
     * The live list is returned, so callers may add images directly.
     */
    @Accessor
    public List<ContentRef> getPlayImages()
    {
        return playImages;
    }

    /**
     * The given list is stored as is, not copied; passing null makes later manifest building fail
     * when it walks the list.
     */
    @Accessor
    public void setPlayImages( List<ContentRef> playImages )
    {
        this.playImages= playImages;
    }

    @Accessor
    public List<ContentRef> getPauseImages()
    {
        return pauseImages;
    }

    @Accessor
    public void setPauseImages( List<ContentRef> pauseImages )
    {
        this.pauseImages= pauseImages;
    }
}
