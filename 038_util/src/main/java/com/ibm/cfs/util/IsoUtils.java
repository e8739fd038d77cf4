/*
 * Produces an ISO image from a file or directory by running an external mkisofs or genisoimage
 * process. generateIsoFile checks that the output directory exists and picks the Windows or Linux
 * command builder by OS. It then runs the command through Runtime.exec and hands the child's
 * stdout and stderr to two IsoGeneratorInfoCollector threads, which copy each line to the log so
 * the process cannot stall on a full pipe. The image File is returned on exit code 0. A missing
 * directory, a missing tool, a nonzero exit or an exception during execution is logged and gives
 * null.
 */
package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Log;
import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

/**
 * The Iso utility class.
 *
 */
public class IsoUtils {
	
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static final String COMMAND_ISO_BLANK = " ";
    /**
     * The -J and -R flags add Joliet and Rock Ridge naming, -v asks for verbose output, and -o
     * must be followed by the output path, which is why both builders append the destination right
     * after this string and the source last.
     */
    private static final String COMMAND_ISO_PARAM = " -JR -input-charset UTF-8  -v -r -o ";
    private static final String COMMAND_ISO_WINDOWS_MKISOFS = "mkisofs.exe";
    private static final String COMMAND_ISO_LINUX_MKISOFS = "/usr/bin/mkisofs";
    private static final String COMMAND_ISO_WINDOWS_GENISOIMAGE = "genisoimage.exe";
    private static final String COMMAND_ISO_LINUX_GENISOIMAGE = "/usr/bin/genisoimage";
    
    public static void main(String[] args) {
    }
    
    /**
     * sourceFile must not be null, because its path is read before the try block and the
     * NullPointerException would escape instead of giving null; isoGeneratedPath, and on Windows
     * cygwinBinaryHome, must already be existing directories.
     */
    public static File generateIsoFile(File sourceFile, String isoGeneratedPath, String isoGeneratedName, String cygwinBinaryHome) {
        
        String isoGenerationCommandString = null;
        if(!FileUtils.isExistsDirectory(isoGeneratedPath)) {
        	
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.severe.isoutils.error.generate.iso.command"));
            return null;
            
        }
        
        // The image path is the directory joined with the name, so "/tmp/out" and "seed.iso" give
        // /tmp/out/seed.iso.
        File isoFullPath = new File(isoGeneratedPath, isoGeneratedName);
        
        if(OsUtils.isWindowsOs()) {
        	
            if(!FileUtils.isExistsDirectory(cygwinBinaryHome)) {
            	
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.severe.isoutils.error.generate.iso.command"));
                return null;
                
            }
            
            isoGenerationCommandString =
                    generateWindowsIsoCommand(cygwinBinaryHome, sourceFile.getAbsolutePath(), isoFullPath.getAbsolutePath());
            
        } else {
        	
            isoGenerationCommandString =
                    generateLinuxIsoCommand(sourceFile.getAbsolutePath(), isoFullPath.getAbsolutePath());
        }
        
        Log.getInstance().finest(
        		"ISO generation command string: " + isoGenerationCommandString);
        
        // Both builders return null when neither tool executable is found, which ends up here.
        if(StringUtils.isEmpty(isoGenerationCommandString)) {
        	
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.severe.isoutils.error.generate.iso.command"));
            return null;
        }
        
        Runtime rt = Runtime.getRuntime();
        // Execute the command to generate ISO Image ...
        
		Process proc = null;
        InputStream stdInStream = null;
        InputStream stdErrStream = null;
        Integer retVal = null;
        
        try {
        	
            // Runtime.exec(String) splits the command on whitespace, so the doubled blanks around
            // the flags collapse harmlessly, and the source and destination paths must be free of
            // spaces to reach the tool as single arguments.
            proc = rt.exec(isoGenerationCommandString);
            
            // Get the input stream from the process
            stdInStream = proc.getInputStream();
            // Get the error stream from the process
            stdErrStream = proc.getErrorStream();
            
            // Create the collector and start it to suck out all contents from input stream and dump to log
            IsoGeneratorInfoCollector stdInStreamCollector = new IsoGeneratorInfoCollector(stdInStream);
            IsoGeneratorInfoCollector stdErrStreamCollector = new IsoGeneratorInfoCollector(stdErrStream);
            
            // Both readers start before waitFor so output is drained while the child runs; they
            // are not joined, so some log lines can appear after this method returns.
            new Thread(stdInStreamCollector).start();
            new Thread(stdErrStreamCollector).start();
            
            // Blocks until the child exits; an InterruptedException lands in the generic catch
            // below and yields null.
            retVal = proc.waitFor();
            
            if(retVal == 0) {
            	
                return isoFullPath;
                
            } else {
            	
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.severe.isoutils.error.execute.iso.command", isoGenerationCommandString, retVal));
            }
            
        } catch(Exception e) {
        	
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.isoutils.error.creating.iso") + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * This class is used to suck out all contents from input stream (stdin/stderr) of process and dump it to log.
     */
    private static class IsoGeneratorInfoCollector implements Runnable
    {
        private InputStream inStream = null;

        public IsoGeneratorInfoCollector(InputStream inStream) {
            this.inStream = inStream;
        }

        /**
         * Reads the stream with ReaderProxy's length-limited reader and logs each line at FINE; an
         * over-long line logs a warning and ends reading, then finally closes the reader chain and
         * raw stream, and any IOException, including one from close, is logged.
         */
        @Override
        public void run() {
            ReaderProxy br = null;
            InputStreamReader isr = null;

            try {
                try {
                    isr = new InputStreamReader(inStream);
                    br = new ReaderProxy(isr);

                    String line = null;
                    while ((line = br.readLineWithLengthLimit()) != null) {
                        Log.getInstance().log(Level.FINE, line);
                    }
                } catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
                    Log.getInstance().warning("The line length exceeds max size when reading user-data ISO file");
                } finally {
                    if (isr != null) {
                        isr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                }
            } catch (IOException e) {
                Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.isoutils.error.creating.iso") + e.getMessage());
            }
        }
    }
    
    /**
     * Writes content to filename under filePath through FileUtils, then images that file under the
     * same output and cygwin rules as the File overload.
     */
    public static File generateIsoFile(String content, String filename, String filePath, String isoGeneratedPath, String isoGeneratedName, String cygwinBinaryHome) {
        
        File fileContainedInIso = FileUtils.writeStringToFile(content, filename, filePath);
        
        return generateIsoFile(fileContainedInIso, isoGeneratedPath, isoGeneratedName, cygwinBinaryHome);
    }
    
    private static String generateWindowsIsoCommand(String cygwinBinaryHome, String sourcePath, String destinationPath) {
        
        // The folder is concatenated with no separator added, so it must end in one:
        // C:\cygwin\bin\ gives C:\cygwin\bin\mkisofs.exe.
        String mkisofsPath = new StringBuilder(String.valueOf(cygwinBinaryHome)).append(COMMAND_ISO_WINDOWS_MKISOFS).toString();
        String genisoimagePath = new StringBuilder(String.valueOf(cygwinBinaryHome)).append(COMMAND_ISO_WINDOWS_GENISOIMAGE).toString();
        
        // mkisofs is preferred when both executables exist; null is returned when neither does,
        // which generateIsoFile reports as a command error.
        StringBuilder windowsIsoCommand = new StringBuilder();
        
        // Find mkisofs or genisoimage in cygwin bin folder
        if(new File(mkisofsPath).exists()) {
        	
            windowsIsoCommand.append(mkisofsPath);
            
        } else if(new File(genisoimagePath).exists()) {
        	
            windowsIsoCommand.append(genisoimagePath);
            
        } else {
        	
            return null;
        }
        
        // Append the command details.
        windowsIsoCommand.append(COMMAND_ISO_BLANK);
        windowsIsoCommand.append(COMMAND_ISO_PARAM);
        windowsIsoCommand.append(COMMAND_ISO_BLANK);
        // The result looks like "<tool>  -JR ... -o  /tmp/out/seed.iso /data/src", destination
        // before source.
        windowsIsoCommand.append(destinationPath).append(COMMAND_ISO_BLANK).append(sourcePath);
        
        return windowsIsoCommand.toString();
    }
    
    /**
     * Same layout as the Windows builder but with fixed /usr/bin paths, again preferring mkisofs
     * over genisoimage.
     */
    private static String generateLinuxIsoCommand(String sourcePath, String destinationPath) {
        
        StringBuilder linuxIsoCommand = new StringBuilder();
        // Find mkisofs or genisoimage in /usr/bin
        if(new File(COMMAND_ISO_LINUX_MKISOFS).exists()) {
        	
            linuxIsoCommand.append(COMMAND_ISO_LINUX_MKISOFS);
            
        } else if(new File(COMMAND_ISO_LINUX_GENISOIMAGE).exists()) {
        	
            linuxIsoCommand.append(COMMAND_ISO_LINUX_GENISOIMAGE);
        } else {
        	
            return null;
        }
        
        // Append the command details.
        linuxIsoCommand.append(COMMAND_ISO_BLANK);
        linuxIsoCommand.append(COMMAND_ISO_PARAM);
        linuxIsoCommand.append(COMMAND_ISO_BLANK);
        linuxIsoCommand.append(destinationPath).append(COMMAND_ISO_BLANK).append(sourcePath);
        
        return linuxIsoCommand.toString();
    }
}
