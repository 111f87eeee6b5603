/*
 * Supplies semantic map entries, one pair of format-side and YJ-side models per readNext call.
 */
package com.amazon.ab.semantic.reader;

import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.kfx.features.Pair;

public interface SemanticMapSource {

  Pair<SemanticModel, YjSemanticModel> readNext();
}
