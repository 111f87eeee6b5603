package com.amazon.yj.enumgen;

import com.amazon.yj.enumgen.error.EnumGenerationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A class for generating a specific Enum dynamically according to a template and a set of
 * enumeration data value files found in a particular directory. <br/>
 * In the template, <code>EnumTemplate</code> is replaced by the enumeration name given
 * as a command line argument, for example, <code>SoftHyphens</code>, and the line
 * <code>//add enums here</code> is filled by the enumerations parsed from the data files.
 */
public final class EnumGenerator
{
    
    /**
     * the path to the template
     */
    private static final String TEMPLATE_PATH = "data/template/EnumTemplate.txt";
    
    /**
     * .java extension
     */
    private static final String JAVA_EXTENSION = ".java";
    
    /**
     * .data extension
     */
    private static final String DATA_EXTENSION = ".data";
    
    /**
     * The begin marker
     */
    private static final String BEGIN_MARKER = "BEGIN";
    
    /**
     * The end marker
     */
    private static final String END_MARKER = "END";
    
    /**
     * The declare marker
     */
    private static final String DECLARE_MARKER = "DECLARE";
    
    /**
     * The encoding
     */
    private static final String ENCODING = "UTF-8";
    
    /**
     * The name of the template
     */
    private static final String TEMPLATE_NAME = "EnumTemplate";
    
    /**
     * The data path
     */
    private static final String DATA_DIRECTORY = "data/";
    
    /**
     * The path separator
     */
    private static final String PATH_SEPARATOR = "/";
    
    /**
     * The template for enum
     */
    private static final String ADD_ENUMS_MARKER = "//add enums here";
    
    /**
     * The number of arguments
     */
    private static final int ARG_COUNT = 3;
    
    /**
     * Constructor
     */
    private EnumGenerator()
    {
        
    }
    
    /**
     * Lists data files in a directory.
     * 
     * @param dir directory
     * @return File[] an array of files found
     */
    public static File[] listDataFiles(final String dir)
    {
        return new File(dir).listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(final File _dir, final String name)
            {
                return name.endsWith(DATA_EXTENSION);
            }
        });
    }
    
    /**
     * Parses the declarations found between the begin and end markers of a data file into
     * enum constants of the form <code>NAME("type", "name"),</code>.
     * 
     * @param f the data file
     * @return the list of enums.
     * @throws FileNotFoundException if the file does not exist
     */
    public static List<String> parseEnums(final File f) throws FileNotFoundException
    {
        String type = null;
        boolean begun = false;
        final List<String> enums = new ArrayList<String>();
        final Scanner sc = new Scanner(f, ENCODING);
        while (sc.hasNext()) {
            String line = sc.nextLine();
            if (line.contains(BEGIN_MARKER)) {
                type = line.split("\"")[1];
                begun = true;
            }
            if (line.contains(END_MARKER)) {
                begun = false;
            }
            if (begun && line.contains(DECLARE_MARKER)) {
                final String[] types = line.split("\"");
                if (types.length > 2) {
                    enums.add(types[1].toUpperCase() + "(\"" + type + "\", \"" + types[1]
                            + "\")," + "");
                    
                }
            }
        }
        
        return enums;
    }
    
    /**
     * Generates the enum source file from the template and the data files.
     * 
     * @param workingDirectory the work directory
     * @param packageName the package name
     * @param enumName the enum name
     * @throws EnumGenerationException thrown when enum is not generated successfully
     * @throws IOException if data file doesn't exist
     */
    public static void generate(final String workingDirectory, final String packageName,
            final String enumName) throws IOException, EnumGenerationException
    {
        
        final File programFile = new File(workingDirectory + PATH_SEPARATOR + enumName
            + JAVA_EXTENSION);
        
        File template;
        template = new File(TEMPLATE_PATH);
        
        if (programFile.exists()) {
            if (!programFile.delete()) {
                throw new EnumGenerationException("File is not deleted");
            }
        }
        if (programFile.createNewFile()) {
            final FileOutputStream ostream = new FileOutputStream(programFile);
            final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(ostream,
                ENCODING));
            try {
                final Scanner sc = new Scanner(template, ENCODING);
                while (sc.hasNext()) {
                    String line = sc.nextLine();
                    line = line.replaceAll(TEMPLATE_NAME, enumName);
                    if (line.contains(ADD_ENUMS_MARKER)) {
                        final File[] files = listDataFiles(DATA_DIRECTORY);
                        for (int i = 0; i < files.length; i++) {
                            final List<String> enums = parseEnums(files[i]);
                            for (int z = 0; z < enums.size(); z++) {
                                bw.write(enums.get(z));
                                bw.newLine();
                            }
                        }
                        bw.write(";");
                        bw.newLine();
                    } else {
                        
                        bw.write(line);
                        bw.newLine();
                    }
                }
            } finally {
                bw.close();
            }
        } else {
            throw new EnumGenerationException("File is not created");
        }
    }
    
    /**
     * The main method
     * 
     * @param args the arguments
     * @throws IOException if data file doesn't exist
     * @throws EnumGenerationException if generate doesn't run successfully
     */
    public static void main(final String[] args) throws IOException, EnumGenerationException
    {
        if (args.length == ARG_COUNT) {
            generate(args[0], args[1], args[2]);
        } else {
            throw new EnumGenerationException(
                "There should be 3 arguments for directory name, package name and enum name to be generated.");
        }
    }
}
