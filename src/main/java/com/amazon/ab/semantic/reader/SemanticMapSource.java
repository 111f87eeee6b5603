package com.amazon.ab.semantic.reader;

import com.amazon.ab.semantic.SemanticModel;
import com.amazon.ab.semantic.YjSemanticModel;
import com.amazon.style2.Pair2;

public interface SemanticMapSource {

  Pair2<SemanticModel, YjSemanticModel> readNext();
}
