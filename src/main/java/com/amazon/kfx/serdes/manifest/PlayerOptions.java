/*
 * Holds a player type and two image lists, which ManifestSerializer reads when it writes the
 * Player facet. The object is mutable: the setters store the given references, and the getters
 * return the stored lists themselves, so adding to a returned list changes what gets serialized.
 */
package com.amazon.kfx.serdes.manifest;

import com.amazon.kaf.kfx.ResourceApi;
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
    private List<ResourceApi> playImages;
    /** Pause images */
    private List<ResourceApi> pauseImages;

    public PlayerOptions( KfxSymbol type )
    {
        this.type= type;
        // Both lists start empty, so a caller that never sets them serializes empty image lists.
        playImages= new ArrayList<ResourceApi>();
        pauseImages= new ArrayList<ResourceApi>();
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

    @Accessor
    public List<ResourceApi> getPlayImages()
    {
        return playImages;
    }

    @Accessor
    public void setPlayImages( List<ResourceApi> playImages )
    {
        // The list is stored as passed, not copied.
        this.playImages= playImages;
    }

    @Accessor
    public List<ResourceApi> getPauseImages()
    {
        return pauseImages;
    }

    @Accessor
    public void setPauseImages( List<ResourceApi> pauseImages )
    {
        this.pauseImages= pauseImages;
    }
}
