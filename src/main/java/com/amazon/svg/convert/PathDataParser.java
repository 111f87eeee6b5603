/*
 * Turns SVG path data text into drawing calls on a Path2 supplied at construction. parse splits
 * the text into tokens with a regular expression and queues them, takes one token at a time as a
 * command, and each command pulls its numbers from the front of the same queue through parseNumber
 * and parsePoint. A current point and the last control point are carried between commands so that
 * T can reflect the earlier control point. Every call appends to the same Path2 and returns it.
 */
package com.amazon.svg.convert;

import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.Point;
import com.amazon.error.LogShortcuts;

import e.o;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to parse path elements and store them as a path value.
 */
public class PathDataParser {
   private Path2 path;

   public PathDataParser(@o Path2 aPath) {
      if (aPath == null) {
         throw new NullPointerException("aPath is marked non-null but is null");
      } else {
         this.path = aPath;
      }
   }

   /**
    * Parse SVG shape string and store it as path value.
    */
   public Path2 parse(@o String aSvgPath) {
      if (aSvgPath == null) {
         throw new NullPointerException("svgPath is marked non-null but is null");
      } else {
         Path2 aPath = this.path;
         String aDelim = "";
         // Tokens are queued in match order, and commands and their numbers share this one queue,
         // so each command consumes the tokens right after it.
         Matcher defineMatcher = Pattern.compile("").matcher(aSvgPath);
         LinkedList<String> operations = new LinkedList();

         while (defineMatcher.find()) {
            operations.addLast(defineMatcher.group());
         }

         Point currentPoint = new Point(0.0D, 0.0D);
         // cp2 tracks the control point that a following T reflects about the current point.
         Point cp2 = new Point(0.0D, 0.0D);

         while (!operations.isEmpty()) {
            String command = operations.removeFirst();
            // Only the first character picks the command; number tokens left over after a command
            // are themselves read as commands.
            char op = command.charAt(0);
            switch (op) {
               case 'C': {
                  Point cp1 = parsePoint(operations);
                  Point secondControl = parsePoint(operations);
                  currentPoint = parsePoint(operations);
                  cp2 = secondControl;
                  aPath.cubicTo(cp1, secondControl, currentPoint);
                  break;
               }
               case 'H': {
                  currentPoint = new Point(parseNumber(operations).doubleValue(), currentPoint.getY());
                  aPath.lineTo(currentPoint);
                  cp2 = reflect(currentPoint, cp2);
                  break;
               }
               case 'L': {
                  currentPoint = parsePoint(operations);
                  aPath.lineTo(currentPoint);
                  cp2 = reflect(currentPoint, cp2);
                  break;
               }
               // Both M and m read an absolute point. Setting cp2 to that point makes a T right
               // after the move reflect to the point itself, since reflect(P, P) is P.
               case 'M':
               case 'm': {
                  currentPoint = parsePoint(operations);
                  aPath.moveTo(currentPoint);
                  cp2 = currentPoint;
                  break;
               }
               case 'Q': {
                  cp2 = parsePoint(operations);
                  currentPoint = parsePoint(operations);
                  aPath.quadTo(cp2, currentPoint);
                  break;
               }
               case 'T': {
                  Point endPoint = parsePoint(operations);
                  // control point is the reflection of the previous one about the current point
                  Point cp = reflect(currentPoint, cp2);
                  aPath.quadTo(cp, endPoint);
                  currentPoint = endPoint;
                  cp2 = cp;
                  break;
               }
               case 'V': {
                  currentPoint = new Point(currentPoint.getX(), parseNumber(operations).doubleValue());
                  aPath.lineTo(currentPoint);
                  cp2 = reflect(currentPoint, cp2);
                  break;
               }
               case 'Z':
               case 'z': {
                  aPath.closePath();
                  break;
               }
               // Any other first character, including lowercase letters other than m and z, is
               // logged and its token dropped; parsing goes on with the next token.
               default: {
                  LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PATH_PARSE_ERROR, new String[0]);
               }
            }
         }

         return aPath;
      }
   }

   /**
    * On an empty queue the error is logged first, and removeFirst then throws
    * NoSuchElementException; a non-numeric token makes parseDouble throw NumberFormatException.
    */
   private static Double parseNumber(LinkedList<String> aOperations) {
      if (aOperations.isEmpty()) {
         LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_PATH_PARSE_ERROR, new String[0]);
      }

      return Double.parseDouble(aOperations.removeFirst());
   }

   private static Point parsePoint(LinkedList<String> aOperations) {
      // Java evaluates arguments left to right, so the first token becomes x and the second y.
      return new Point(parseNumber(aOperations), parseNumber(aOperations));
   }

   /**
    * Mirrors aCnt through aPnt as 2*P - C: with current point (10, 10) and control (4, 6) the
    * result is (16, 14).
    */
   private static Point reflect(Point aPnt, Point aCnt) {
      return new Point(2.0D * aPnt.getX() - aCnt.getX(), 2.0D * aPnt.getY() - aCnt.getY());
   }
}
