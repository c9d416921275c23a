/*
 * Tests the template substitution done by Parser. Each case builds a variable map from alternating
 * key/value arguments, runs Parser.substitute on a template and compares the output string. The
 * cases cover <?name?> placeholders, <?if?> with then/else branches, <?repeat?> over lists made by
 * ParserUtil.list4Repeat, <?noparse?> blocks and the error text that broken templates produce.
 */
package net.fenletix.utils;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * The whole output expected when a template's block tags do not balance; the text around the
     * error is dropped.
     */
    private static final String ERROR = "\n\n***parse error***\n\n";

    /**
     * Arguments must alternate a String key and its value, so an odd count throws
     * ArrayIndexOutOfBoundsException; a repeated key keeps its last value.
     */
    private static String parse(String template, Object... pairs) {
        Map<String, Object> variables = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) variables.put((String) pairs[i], pairs[i + 1]);
        return new Parser().substitute(template, variables);
    }

    @Test
    public void fillsVariablesBranchesAndRepeats() {
        ArrayList<String> names = new ArrayList<>(List.of("Ann", "Bob"));
        // Ann is not Bob, so her row takes the else branch, "[Ann@home]", and site comes from the
        // outer map. Bob's row prints just "Bob". The unknown <?none?> prints nothing.
        String template = "<?title?>: <?repeat rows?><?if name=Bob?><then><?name?></then><else>[<?name?>@<?site?>]</else></if></repeat>.<?none?>";
        assertEquals("Guests: [Ann@home]Bob.",
                parse(template, "title", "Guests", "site", "home", "rows", ParserUtil.list4Repeat(names, "name")));
    }

    @Test
    public void ifComparesLiteralsVariablesAndEmpty() {
        String ifLang = "<?if lang=EN?><then>Hello</then><else>Ciao</else></if>!";
        // The comparison ignores case, so "en" matches the literal EN.
        assertEquals("Hello!", parse(ifLang, "lang", "en"));
        assertEquals("Ciao!", parse(ifLang, "lang", "it"));
        // With lang unset, neither branch is output, not even the else.
        assertEquals("!", parse(ifLang));
        // <#b#> compares against the value of variable b rather than a literal; an unset b never
        // matches.
        String ifSame = "<?if a=<#b#>?><then>same</then><else>differ</else></if>";
        assertEquals("same", parse(ifSame, "a", "x", "b", "x"));
        assertEquals("differ", parse(ifSame, "a", "x", "b", "y"));
        assertEquals("differ", parse(ifSame, "a", "x"));
        String ifEmpty = "<?if a=\"\"?><then>empty</then><else>full</else></if>";
        assertEquals("empty", parse(ifEmpty, "a", ""));
        // NullObject.INSTANCE counts as empty, just like "", while the number 5 does not.
        assertEquals("empty", parse(ifEmpty, "a", NullObject.INSTANCE));
        assertEquals("full", parse(ifEmpty, "a", 5));
        String nested = "<?if a=1?><then><?if b=2?><then>both</then><else>a only</else></if></then><else>none</else></if>";
        assertEquals("a only", parse(nested, "a", "1", "b", "3"));
    }

    @Test
    public void nestedTagsKeepRootValuesAndPairs() {
        ArrayList<Object> teams = new ArrayList<>(List.of(
                Map.of("name", "A", "players", ParserUtil.list4Repeat(new ArrayList<>(List.of("p1", "p2")), "p")),
                Map.of("name", "B", "players", ParserUtil.list4Repeat(new ArrayList<>(List.of("p3")), "p"))));
        // Inside the inner repeat, each p comes from the current team's players and league from
        // the root map. The result shows that lookups fall back through every enclosing level.
        assertEquals("A:p1/p2/L1;B:p3/L1;", parse("<?repeat teams?><?name?>:<?repeat players?><?p?>/</repeat><?league?>;</repeat>",
                "teams", teams, "league", "L1"));
        ArrayList<String> names = new ArrayList<>(List.of("Ann"));
        // The Integer 3 from the root map equals the literal 3 even inside a repeat that binds
        // only name.
        assertEquals("three", parse("<?repeat rows?><?if n=3?><then>three</then><else>other</else></if></repeat>",
                "n", 3, "rows", ParserUtil.list4Repeat(names, "name")));
        // Noparse blocks nest: the inner pair is kept as text and the first </noparse> does not
        // end the outer block.
        assertEquals("a<?noparse?>b</noparse>c!", parse("<?noparse?>a<?noparse?>b</noparse>c</noparse>!"));
    }

    @Test
    public void repeatsNoparseAndErrors() {
        // Without a key, each item is reached through <?DEFAULT_KEY?>.
        ArrayList<Object> rows = ParserUtil.list4Repeat(new ArrayList<>(List.of(1, 2, 3)));
        assertEquals("<1><2><3>", parse("<?repeat rows?><<?DEFAULT_KEY?>></repeat>", "rows", rows));
        // A repeat value that is not a list yields nothing rather than an error.
        assertEquals("", parse("<?repeat rows?>x</repeat>", "rows", "not a list"));
        assertEquals("<?x?> 1", parse("<?noparse?><?x?></noparse> <?x?>", "x", 1));
        // An unclosed tag puts an error message in the output, followed by the raw rest of the
        // template.
        assertEquals("Hi \n\n***parse error: missing ?>***\n\n<?name", parse("Hi <?name", "name", "Ann"));
        assertEquals(ERROR, parse("<?if a=b?><then>x</then>", "a", "b"));
        // Rows must be maps; a plain string item is a parse error.
        assertEquals(ERROR, parse("<?repeat rows?>x</repeat>", "rows", new ArrayList<>(List.of("not a map"))));

        StringWriter out = new StringWriter();
        new Parser().substitute("Hi <?name?>", Map.of("name", "Ann"), new PrintWriter(out));
        assertEquals("Hi Ann", out.toString());
        // substituteEnv takes its variables from the process environment.
        assertEquals("home=" + System.getenv("PATH"), ParserUtil.substituteEnv("home=<?PATH?>"));
    }
}
