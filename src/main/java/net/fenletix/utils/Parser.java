package net.fenletix.utils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

// Simple template parser: <?name?> is replaced with the value of "name" in the variables map,
// <?if key=value?><then>...</then><else>...</else></if> chooses a branch (value may be <#variable#>),
// <?repeat name?>...</repeat> repeats its body for every map of the list stored under "name",
// <?noparse?>...</noparse> copies its body unchanged.
// If the string is not parsed correctly a parse error message is returned instead.
public final class Parser {

    private String className = getClass().getName();

    private final static String ifElement = "<?if ";
    private final static int ifElementLength = ifElement.length();
    private final static String ifElementClose = "</if>";
    private final static int ifElementCloseLength = ifElementClose.length();

    private final static String repeatElement = "<?repeat ";
    private final static int repeatElementLength = repeatElement.length();
    private final static String repeatElementClose = "</repeat>";
    private final static int repeatElementCloseLength = repeatElementClose.length();

    private final static String thenElement = "then>";
    private final static int thenElementLength = thenElement.length();
    private final static String thenElementClose = "</then";
    private final static int thenElementLengthClose = thenElementClose.length();

    private final static String elseElement = "else>";
    private final static int elseElementLength = elseElement.length();
    private final static String elseElementClose = "</else";
    private final static int elseElementLengthClose = elseElementClose.length();

    private final static String noParse = "<?noparse?>";
    private final static int noParseLength = noParse.length();
    private final static String noParseClose = "</noparse>";
    private final static int noParseCloseLength = noParseClose.length();

    /**
     * Parser keeps its position and repeat state in fields shared with recursive calls, so an
     * instance must not be used by two threads at once.
     */
    private int startPosition;
    private int currentPosition;

    private Map rootVariables;

    private boolean inRepeat = false;

    /**
     * Parses from currentPosition onward. Callers reset currentPosition to 0 before a recursive
     * call and restore it afterwards, because every nested tag moves it.
     */
    private String parseString(String toChange, Map variables) throws GenericException {
        // currentSubstring is the tag currently examined, from "<?" to "?>"
        String currentSubstring = null;
        StringBuilder elaborated = new StringBuilder();
        try {
            while (true) {
                startPosition = toChange.indexOf("<?", currentPosition);
                if (startPosition == -1) {
                    break;
                }
                elaborated.append(toChange.substring(currentPosition, startPosition));
                currentPosition = toChange.indexOf("?>", startPosition);
                if (currentPosition == -1) {
                    elaborated.append("\n\n***parse error: missing ?>***\n\n");
                    break;
                }
                currentSubstring = toChange.substring(startPosition, currentPosition + 2);
                // could be a <?if ...?>, a <?repeat name?>, a <?noparse?> or a normal variable like <?a?>
                int currentStringLength = currentSubstring.length();
                // The prefixes are compared without regard to case, so "<?IF " and "<?Repeat "
                // also match.
                if (currentStringLength >= ifElementLength
                        && currentSubstring.substring(0, ifElementLength).equalsIgnoreCase(ifElement)) {
                    elaborated.append(substituteIf(toChange, variables));
                } else if (currentStringLength >= repeatElementLength
                        && currentSubstring.substring(0, repeatElementLength).equalsIgnoreCase(repeatElement)) {
                    elaborated.append(substituteRepeat(toChange, variables));
                } else if (currentStringLength >= noParseLength
                        && currentSubstring.substring(0, noParseLength).equalsIgnoreCase(noParse)) {
                    elaborated.append(noParsing(toChange));
                } else {
                    elaborated.append(substituteElement(toChange, variables));
                }
            }
            // no more <?, the rest of the string is attached to the response
            if (startPosition == -1) {
                // After the loop ends, startPosition is -1 only when no further tag was found, so
                // the tail is copied from currentPosition.
                elaborated.append(toChange.substring(currentPosition));
            } else {
                elaborated.append(toChange.substring(startPosition));
            }
        } catch (GenericException jfwe) {
            // The error text goes into a local builder that is then discarded by the rethrow, so
            // callers see only the generic message from substitute.
            elaborated.append("\n\n***parse error***\n" + jfwe.getMessage() + "\n\n");
            throw jfwe;
        } catch (Throwable t) {
            elaborated.append("\n\n***parse error***\n" + t.getMessage() + "\n\n");
            MyLog.e(className, "substituteRepeat", "error in parseString: " + t.getMessage(), t);
            throw new GenericException("error in parseString: " + t.toString());
        }
        return elaborated.toString();
    }

    private String substituteElement(String toChange, Map variables) throws GenericException {
        String stringToChange = null;
        String newMiddle = null;
        try {
            stringToChange = toChange.substring(startPosition + 2, currentPosition);
            if (variables.containsKey(stringToChange)) {
                Object value = variables.get(stringToChange);
                if (value != null) {
                    newMiddle = value.toString();
                }
            } else {
                // if inside a repeat and the key is not in the repeat variables
                // take the root value
                // a root key whose value is null gives the empty string too
                if (inRepeat && rootVariables.get(stringToChange) != null) {
                    newMiddle = rootVariables.get(stringToChange).toString();
                }
            }
            if (newMiddle == null) {
                // if the key is not present fill the result with a empty string
                newMiddle = "";
            }
            // Moves past "?>", since currentPosition pointed at its '?'.
            currentPosition += 2;
        } catch (ClassCastException cce) {
            // remove the tag from the string and continue from its start
            toChange = toChange.substring(0, startPosition) + toChange.substring(currentPosition + 2);
            currentPosition = startPosition;
            newMiddle = toChange;
        } catch (Throwable t) {
            MyLog.e(className, "substituteRepeat", "error in substitute element: " + t.getMessage(), t);
            throw new GenericException("error in substitute element: " + t.toString());
        }
        return newMiddle;
    }

    private String substituteIf(String toChange, Map variables) throws GenericException {
        String stringToChange = null;
        int openIf, closeIf = 0;
        openIf = startPosition;
        StringBuilder numberOfSameElements = new StringBuilder("0");
        try {
            // first find the end of this tag, in order to skip inside code
            closeIf = findTagEnd(toChange, ifElementClose, ifElementCloseLength, startPosition, numberOfSameElements);
            // find the "?>" tag and take the parameters
            int assignEnd = findAssign(toChange, openIf + ifElementLength);
            int assignElements = findAssignElements(toChange, openIf + ifElementLength);
            // in the <?if key=value?> the keys are key,value
            String chiave = "-1";
            String valore = "-2";
            chiave = toChange.substring(openIf + ifElementLength, assignElements - 1).trim();
            valore = toChange.substring(assignElements, assignEnd).trim();
            // check if the test value is a variable, i.e. <#var#> in the condition
            int variableStartIndex = valore.indexOf("<#");
            if (variableStartIndex != -1) {
                int variableEndIndex = valore.indexOf("#>");
                if (variableEndIndex > variableStartIndex) {
                    // it's a variable, take its value
                    String key = valore.substring(2, valore.length() - 2);
                    // A non-String variable value throws a ClassCastException, which is turned
                    // into a parse error.
                    valore = (String) variables.get(key);
                    if (valore == null && inRepeat) {
                        valore = (String) rootVariables.get(key);
                    }
                    // a variable missing from both maps stands for the empty string
                    if (valore == null) {
                        valore = "";
                    }
                }
            }
            // "" stands for the empty string
            if ("\"\"".equals(valore)) {
                valore = "";
            }
            currentPosition = assignEnd + 2;

            // find the text inside then and else tag, if present
            StringBuilder thenText = new StringBuilder("");
            StringBuilder elseText = new StringBuilder("");
            // closeIf points one past "</if>", so subtracting its length plus one leaves the text
            // up to the start of "</if>".
            findTextInIf(toChange.substring(currentPosition, closeIf-ifElementCloseLength-1),
                    thenText, elseText);

            Object keyObj = variables.get(chiave);
            // if inside a repeat and the key is not in the repeat variables
            // take the root value
            if (keyObj == null && inRepeat) {
                keyObj = rootVariables.get(chiave);
            }
            String key = null;
            if (keyObj instanceof NullObject) {
                key = "";
            } else if (keyObj != null) {
                key = keyObj.toString();
            }
            if (key != null) {
                // The comparison ignores case. A key missing from both maps drops the whole if
                // block, else branch included.
                if (valore.equalsIgnoreCase(key)) {
                    // then
                    stringToChange = thenText.toString();
                } else {
                    // else
                    stringToChange = elseText.toString();
                }
                // recursive call
                currentPosition = 0;
                stringToChange = parseString(stringToChange, variables);
            } else {
                stringToChange = "";
            }

            // go to the end of this tag
            currentPosition = closeIf - 1;
        } catch (GenericException jfwe) {
            throw jfwe;
        } catch (Throwable t) {
            MyLog.e(className, "substituteRepeat", "error in if: " + t.getMessage(), t);
            throw new GenericException("error in if: " + t.toString());
        }
        return stringToChange;
    }

    // find the position after the closing element matching the tag opened at currentPosition,
    // skipping nested tags of the same type
    private int findTagEnd(String toChange, String element, int elementLength, int currentPosition, StringBuilder numberOfSameElements) {
        boolean foundEndElement = false;
        // start one position after the opening tag
        currentPosition++;
        int sameTagFounds = 0;
        // For "</if>" this gives "if", used to spot nested openings such as "<?if " or
        // "<?noparse?" once a '?' is dropped and the window trimmed.
        String elementType = element.substring(2, elementLength - 1);
        while (!foundEndElement) {
            currentPosition = toChange.indexOf("<", currentPosition);
            // If no further "<" exists, indexOf returns -1 and substring throws, so an unclosed
            // tag ends up as a parse error.
            String currentSubstring = toChange.substring(currentPosition, currentPosition + elementLength);
            if (element.equalsIgnoreCase(currentSubstring)) {
                // end of the tag found
                currentPosition += elementLength;
                if (sameTagFounds == 0) {
                    foundEndElement = true;
                } else {
                    sameTagFounds--;
                }
            } else {
                // maybe here i find the same element
                if (currentSubstring.substring(2).replace('?', ' ').trim().equalsIgnoreCase(elementType)) {
                    sameTagFounds++;
                    numberOfSameElements.setLength(0);
                    numberOfSameElements.append(String.valueOf(sameTagFounds));
                }
                currentPosition++;
            }
        }
        // The extra increment is offset by callers, which subtract 1 (closeIf - 1, tagClose - 1).
        currentPosition++;
        return currentPosition;
    }

    // find the end of the "<?if *=* ?>" tag, returns the position of the '?' of "?>"
    private int findAssign(String toChange, int startingPosition) {
        boolean foundCondition = false;
        while (!foundCondition) {
            if (toChange.charAt(startingPosition) == '?') {
                startingPosition++;
                if (toChange.charAt(startingPosition) == '>') {
                    foundCondition = true;
                }
            }
            startingPosition++;
        }
        // Points at the '?' of "?>". A '?' not followed by '>' is skipped along with the next
        // character.
        return startingPosition - 2;
    }

    private int findAssignElements(String toChange, int startingPosition) {
        boolean elaborateCondition = false;
        while (!elaborateCondition) {
            if (toChange.charAt(startingPosition) == '=') {
                elaborateCondition = true;
            }
            startingPosition++;
        }
        // Returns the index just after '='. A condition without '=' runs off the end and throws.
        return startingPosition;
    }

    private void findTextInIf(String toChange, StringBuilder thenText, StringBuilder elseText) throws GenericException {
        int actualPosition = 0;
        actualPosition = findTagEndInIf(toChange, thenText, thenElement, thenElementLength,
                thenElementClose, thenElementLengthClose, actualPosition);
        actualPosition = findTagEndInIf(toChange, elseText, elseElement, elseElementLength,
                elseElementClose, elseElementLengthClose, actualPosition);
    }

    private int findTagEndInIf(String toChange, StringBuilder textFound, String element, int elementLength,
                            String elementClose, int elementLengthClose, int actualPosition) {
        int currentPosition = actualPosition;
        boolean foundEndElement = false;
        int sameTagFounds = 0;
        element = "<" + element;
        elementLength++;
        // first find the end of this tag, in order to skip inside code
        while (!foundEndElement) {
            currentPosition = toChange.indexOf("<", currentPosition);
            // Each branch has to be closed; without a then or an else tag the search fails and the
            // if becomes a parse error.
            String currentSubstring = toChange.substring(currentPosition, currentPosition + elementLengthClose);
            if (elementClose.equalsIgnoreCase(currentSubstring)) {
                // end of the tag found
                currentPosition += elementLength;
                // The counter starts at 0 and the opening tag increments it, so a closing tag
                // found before any opening makes it negative and the loop keeps searching.
                sameTagFounds--;
                if (sameTagFounds == 0) {
                    foundEndElement = true;
                }
            } else {
                // maybe here i find the same element
                if (currentSubstring.equalsIgnoreCase(element)) {
                    sameTagFounds++;
                }
                currentPosition++;
            }
        }
        // skip the opening tag
        int elementStart = toChange.indexOf(element, actualPosition);
        // skip the closing tag too
        textFound.append(toChange.substring(elementStart + elementLength, currentPosition-elementLengthClose));
        return currentPosition;
    }

    private String substituteRepeat(String toChange, Map variables) throws GenericException {
        String stringToChange = null;
        int tagClose = 0;
        StringBuilder numberOfSameElements = new StringBuilder("0");
        currentPosition = startPosition;
        String finishString = null;
        boolean wasInRepeat = inRepeat;
        try {
            // first find the end of this repeat, in order to skip inside code
            tagClose = findTagEnd(toChange, repeatElementClose, repeatElementCloseLength,
                    startPosition, numberOfSameElements);
            int parameter = findAssign(toChange, startPosition + repeatElementLength);
            String repeatName = toChange.substring(startPosition + repeatElementLength, parameter);
            // +2 and -1 are for get rid of ?> and </repeat>    <?repeat name?>blabla</repeat>
            String stringToChangeInrepeat = toChange.substring(parameter + 2, tagClose - repeatElementCloseLength - 1) + " ";
            StringBuilder allParsedStrings = new StringBuilder();
            Object repeatObject = variables.get(repeatName);
            // Only an ArrayList value is repeated; any other type, or a missing key, produces no
            // output.
            if (repeatObject != null && repeatObject instanceof ArrayList) {
                inRepeat = true;
                ArrayList list = (ArrayList) repeatObject;
                Iterator repeatIterator = list.iterator();
                Map repeatVariables;
                int recursive = 0;
                while (repeatIterator.hasNext()) {
                    recursive++;
                    // Each element has to be a Map, or the ClassCastException becomes a parse
                    // error.
                    repeatVariables = (Map) repeatIterator.next();
                    currentPosition = 0;
                    String parsedString = parseString(stringToChangeInrepeat, repeatVariables);
                    allParsedStrings.append(parsedString.substring(0, parsedString.length() - 1));
                }
                // now i can parse all the elaborated strings to expand all the remaining tags
                currentPosition = 0;
                // The joined output is parsed again with the outer variables, so tags produced by
                // the values are expanded too.
                finishString = parseString(allParsedStrings.toString(), variables);
            } else {
                // the key of the repeat name is not in the list of the variable
                // so you don't have text
                finishString = "";
            }
            // go to the end of this tag
            currentPosition = tagClose - 1;
        } catch (GenericException jfwe) {
            throw jfwe;
        } catch (Throwable t) {
            MyLog.e(className, "substituteRepeat", "error in repeat: " + t.getMessage(), t);
            throw new GenericException("error in repeat: " + t.toString());
        } finally {
            // an outer repeat keeps its root lookups after a nested one
            inRepeat = wasInRepeat;
        }
        return finishString;
    }

    private String noParsing(String toChange) throws GenericException {
        String stringToChange, middle = null;
        StringBuilder numberOfSameElements = new StringBuilder("0");
        try {
            int tagClose = findTagEnd(toChange, noParseClose, noParseCloseLength,
                startPosition, numberOfSameElements);
            // The body is copied as it is, with no tags expanded; nested noparse pairs are matched
            // as well.
            middle = toChange.substring(startPosition + noParseLength, tagClose - noParseCloseLength - 1);
            stringToChange = middle;
            // go to the end of this tag
            currentPosition = tagClose - 1;
        } catch (Throwable t) {
            MyLog.e(className, "substituteRepeat", "error in no parsing: " + t.getMessage(), t);
            throw new GenericException("error in no parsing: " + t.toString());
        }
        return stringToChange;
    }

    private void initializeVariables(Map variables) {
        currentPosition = 0;
        startPosition = 0;
        rootVariables = variables;
        return;
    }

    /**
     * Never throws; any failure returns a fixed parse error string in place of the result.
     */
    public String substitute(String stringToBeParsed, Map variables) {
        try {
            initializeVariables(variables);
            stringToBeParsed = parseString(stringToBeParsed, variables);
        } catch (GenericException jfwe) {
            stringToBeParsed = "\n\n***parse error***\n\n";
        } catch (Throwable t) {
            MyLog.e(className, "substitute", "error on parsing string - "+t.getMessage(), t);
            stringToBeParsed = "\n\n***parse error***\n\n";
        }
        return stringToBeParsed;
    }

    public void substitute(String stringToBeParsed, Map variables, PrintWriter output) {
        try {
            initializeVariables(variables);
            stringToBeParsed = parseString(stringToBeParsed, variables);
        } catch (GenericException jfwe) {
            stringToBeParsed = "\n\n***parse error***\n\n";
        } catch (Throwable t) {
            MyLog.e(className, "substitute", "error on parsing string - "+t.getMessage(), t);
            stringToBeParsed = "\n\n***parse error***\n\n";
        } finally {
            // The output is written in finally, so it receives either the result or the error
            // text.
            output.print(stringToBeParsed);
            output.flush();
        }
    }
}
