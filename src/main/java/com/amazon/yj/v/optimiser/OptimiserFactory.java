/*
 * Builds the ordered list of optimisers for a run. One LayoutContext is created from the config's
 * enabled flag and shared by any container optimiser. The mode picks which optimisers are
 * candidates, and the stages set names those to leave out.
 */
package com.amazon.yj.v.optimiser;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.yj.visitors.ChainedVisitor;
import com.amazon.yj.visitors.SimpleVisitor;
import com.amazon.yj.i.fragment.YJFragmenter;
import com.amazon.yj.view.style.OptimiserMode;
import com.amazon.yj.view.style.OptimiserStage;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.v.stage.Optimiser;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.LayoutContextFactory;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.style.adapter.StyleHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class OptimiserFactory
{
    public static List<Optimiser> createOptimisers(final OptimiserMode mode, final RunMode runMode,
        final OptimiserConfig config, final Set<OptimiserStage> stages, final MetricsRecorder adapter,
        final FeatureRegistry registry, final boolean isPagesPerSpreadCorrectionEnabled, final ActivityContext ctx,
        final String conversionId) {

        Validate.notNull(config, "YJOptimiserConfig cannot be null");
        LayoutContext context = LayoutContextFactory
                .createWith(runMode, config.isEnabled(), registry, ctx);

        // getOutput also copies the enabled flag into the output's visibility before the mode is
        // recorded.
        config.getOutput().setResource(mode);
        List<Optimiser> optimisers = new ArrayList<Optimiser>();
        // Container-only mode yields at most one optimiser, the container optimiser.
        if(mode.equals(OptimiserMode.MODE_CONTAINER_OPTIMISER_ONLY)) {
            if(!stages.contains(OptimiserStage.CONTAINER_OPTIMISER)) {
                optimisers.add(new ContainerOptimiser(adapter, context));
            }
        }else if(mode.equals(OptimiserMode.MODE_OPTIMISER_ALL)) {
            // Full mode keeps this order, each optimiser added unless its stage is excluded:
            // container optimiser, content fixer, fragmenter, resource optimiser, then navigation
            // builder.
            if (!stages.contains(OptimiserStage.CONTAINER_OPTIMISER)) {
                optimisers.add(new ContainerOptimiser(adapter, context));
            }
            if(!stages.contains(OptimiserStage.YJ_CONTENT_FIXER)) {
                optimisers.add(new ChainedVisitor(runMode, config.getOutput(), adapter, isPagesPerSpreadCorrectionEnabled, ctx, conversionId));
            }
            if(!stages.contains(OptimiserStage.YJ_FRAGMENTOR)) {
                optimisers.add(new YJFragmenter(registry, adapter, ctx));
            }
            if(!stages.contains(OptimiserStage.RESOURCE_OPTIMISER)) {
                optimisers.add(new StyleHandler(adapter, ctx));
            }
            if(!stages.contains(OptimiserStage.YJ_HEADINGS_NAVIGATION_CREATOR)) {
                optimisers.add(new SimpleVisitor(adapter)); /*build navigationTOC*/
            }
        }else if(mode.equals(OptimiserMode.MODE_FL)
            && !stages.contains(OptimiserStage.CONTAINER_OPTIMISER)) {
            // In fixed-layout mode the container optimiser is likewise the only candidate; any
            // other mode returns an empty list.
            optimisers.add(new ContainerOptimiser(adapter, context));
        }
        return optimisers;
    }

    /**
     * Each call returns a new config with enabled set to false.
     */
    public static OptimiserConfig newConfig() {
        return new OptimiserConfig();
    }
}
