/*
 * Reads files/cities.csv, resolved against the working directory, into a list with one list of
 * strings per line, each split on semicolons.
 */
package com.jaltevio.musicfansapp.datautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityFiller {

    private final String CSV_FILE = "files" + File.separator + "cities.csv";
    private final String DELIMITER = ";";

    public List<List<String>> readCSV() throws FileNotFoundException {
        List<List<String>> records = new ArrayList<List<String>>();

        //Get the file
        File file = new File(CSV_FILE);
        // A missing file is rethrown to the caller, while other read errors are only printed, so
        // the method can return the lines read before the failure.
        try (BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()))) {
            String line;

            while ((line = br.readLine()) != null) {
                // String.split drops trailing empty fields, so a line ending in semicolons yields
                // fewer columns than it has separators.
                String[] values = line.split(DELIMITER);

                records.add(Arrays.asList(values));
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return records;
    }

}
