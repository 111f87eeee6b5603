/*
 * Builds the table rules in a fixed order: seven feature checks (header, footer, empty, small,
 * large, table-of-contents pattern, cached score), then on its own the table type rule that
 * decides a table's type. The class only has static factories and can't be instantiated.
 */
package com.amazon.yj.rules;

import com.amazon.yj.rules.api.RuleVisitor;
import com.amazon.yj.table.analysis.CachedScoreRule;
import com.amazon.yj.table.analysis.EmptyTableRule;
import com.amazon.yj.table.analysis.FooterRule;
import com.amazon.yj.table.analysis.HeaderRule;
import com.amazon.yj.table.analysis.LargeTableRule;
import com.amazon.yj.table.analysis.SmallTableRule;
import com.amazon.yj.table.analysis.TableTypeRule;
import com.amazon.yj.table.analysis.TocPatternRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the table rules: the checks that tag a table's features, then the default check that
 * decides its type from them.
 */
public final class RuleFactory {
    private RuleFactory() {
    }

    /**
     * Each call returns a new mutable list with the seven checks in this order. The flag holder is
     * accepted but not read here.
     */
    public static List<RuleVisitor> createChecks(FlagHolder flags) {
        List<RuleVisitor> checks = new ArrayList<>();
        checks.add(new HeaderRule());
        checks.add(new FooterRule());
        checks.add(new EmptyTableRule());
        checks.add(new SmallTableRule());
        checks.add(new LargeTableRule());
        checks.add(new TocPatternRule());
        checks.add(new CachedScoreRule());
        return checks;
    }

    /**
     * A new TableTypeRule on every call, kept apart from the list above.
     */
    public static RuleVisitor createDefaultCheck() {
        return new TableTypeRule();
    }
}
