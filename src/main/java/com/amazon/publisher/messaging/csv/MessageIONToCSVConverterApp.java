/*
 * Command-line entry point that converts the JSON file named by the first remaining argument into
 * a CSV at the second, using the "en" bundle. Any further arguments are ignored.
 */
package com.amazon.publisher.messaging.csv;

import com.amazon.yj.i.args.EncodedArgsUtil;

public class MessageIONToCSVConverterApp {
    public static void main(String[] args) throws Exception {
        String[] cleanedArgs = EncodedArgsUtil.removeMarkedArgs(args);
        if (cleanedArgs.length < 2) {
            System.out.println("Usage: <csv file path> <input json file path> <output csv file path?.");
            return;
        }
        MessageCsvConverter converter = new MessageCsvConverter();
        converter.convert(cleanedArgs[0], cleanedArgs[1]);
    }
}
