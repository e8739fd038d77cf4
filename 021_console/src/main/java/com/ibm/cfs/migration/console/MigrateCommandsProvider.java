/*
 * Exposes OSGi console commands that migrate configuration files and migrate or upgrade the
 * database, following the Equinox convention that each public method prefixed with an underscore
 * becomes a console command. Every command reads its arguments in order from the
 * CommandInterpreter, checks the location where required and hands it to the migration services of
 * the injected CFS instance. Localized failures are printed to the console through printError, and
 * the database commands shut CFS down first unless its state is already OFF.
 */
package com.ibm.cfs.migration.console;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.CFSState;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.persistence.jpa.derby.DatabaseProperties;
import com.ibm.cfs.util.EncodingUtils;
import com.ibm.cfs.util.nls.LocalizableException;

import java.io.File;
import java.net.URISyntaxException;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

/**
 * Provides console commands for migration.
 *
 */
public class MigrateCommandsProvider implements CommandProvider {

	/**
	 * Set through setCFS and used without a null check by every command, so it must be injected
	 * before any command runs.
	 */
	private CFS cfs;

	public void setCFS(CFS cfs) {
		this.cfs = cfs;
	}

	public String getHelp() {

		// The help text is a header naming the product's short name, then nine help lines, each
		// after a newline and tab, ending with a newline.
		StringBuilder strBuilder = new StringBuilder(256);

		strBuilder.append(Messages.getInstance().getString("migrate.command.help.header", new Object[]{ProductInfo.getInstance().getShortname()}));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.1"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.2"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.3"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.4"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.5"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.6"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.7"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.8"));
		strBuilder.append("\n\t");
		strBuilder.append(Messages.getInstance().getString("migrate.command.help.9"));
		strBuilder.append("\n");
		return strBuilder.toString();

	}

	/**
	 * Migrates configuration files from the directory given as the first argument.
	 * @param ci the command interpreter supplying the arguments
	 * @throws URISyntaxException
	 */
	public void _migrateConfig(CommandInterpreter ci) throws URISyntaxException {
		try {
			// Consumes the next console argument as the directory to migrate from.
			String fileLoc = getFileLoc(ci);
			cfs.getMigrationServices().migrateConfigFiles(fileLoc);
		} catch (LocalizableException e) {
			printError(ci, e);
		}
	}

	/**
	 * Reads the next argument and throws if it is absent or names no existing path; exists() is
	 * also true for a plain file, so a directory is not enforced.
	 */
	private String getFileLoc(CommandInterpreter ci) throws LocalizableException {
		String fileLoc = ci.nextArgument();
		if (fileLoc == null) {
      throw new LocalizableException(Messages.getInstance(), "migrate.command.no.directory.specified");
		}

		File configDir = new File(fileLoc);
		if (! configDir.exists()) {
      throw new LocalizableException(Messages.getInstance(), "migrate.command.dir.not.found", new Object[]{fileLoc});
		}
		return fileLoc;
	}

  /**
   * Applies the same checks to a value already read, because _upgradeDatabase reads all three
   * arguments before deciding which form it got.
   */
  private String getFileLoc(String fileLoc) throws LocalizableException {
    if (fileLoc == null) {
      throw new LocalizableException(Messages.getInstance(), "migrate.command.no.directory.specified");
    }

    File configDir = new File(fileLoc);
    if (! configDir.exists()) {
      throw new LocalizableException(Messages.getInstance(), "migrate.command.dir.not.found", new Object[]{fileLoc});
    }
    return fileLoc;
  }

	/**
	 * Prints the message, its explanation and suggested response, then a blank line to separate
	 * the output.
	 */
	private void printError(CommandInterpreter ci, LocalizableException le) {
		ci.println(le.getLocalizedMessage());
		ci.println(le.getExplanation());
		ci.println(le.getResponse());
		ci.println();
	}

	/**
   * Migrates the database from the directory given as the first argument.
   * Only supported when the configured database is DB2; shuts CFS down first if it is running.
   *
   * @param ci the command interpreter supplying the arguments
	 * @throws URISyntaxException
   */
	public void _migrateDatabase(CommandInterpreter ci) throws URISyntaxException {
    DatabaseProperties databaseProperties = new DatabaseProperties();
    // On a non-DB2 configuration the refusal goes only to the log; nothing is printed to the
    // console.
    if (!databaseProperties.isDB2()) {
      Log.getInstance().severe(Messages.getInstance().getString("migrate.command.not.support.derby2derby"));
      return;
    }
			try {
				// States are compared by name, and the shutdown runs before the argument is read,
				// so CFS is stopped even when no directory is given.
				if (!CFSState.OFF.name().equals(cfs.getState().name())) {
					cfs.shutdown();
				}
				String fileLoc = getFileLoc(ci);
				// The migration service receives the location with a trailing file separator.
				cfs.getMigrationServices().migrateDataBase(formatLocationWithSeparator(fileLoc));
			} catch (LocalizableException e) {
				printError(ci, e);
			} catch (Exception e) {
				ci.println(Messages.getInstance().getDetailedMessage("migrate.command.exception.run.failed", new Object[]{e.getMessage()}));
			}
	}

  /**
   * Upgrades the database, shutting CFS down first if it is running.
   *
   * Arguments: location [user name password]. When user name and password are given, the three values
   * are encoded and joined with '$'; otherwise the location must be an existing directory.
   *
   * @param ci the command interpreter supplying the arguments
   * @throws URISyntaxException
   */
  public void _upgradeDatabase(CommandInterpreter ci) throws URISyntaxException {
      try {
        if (!CFSState.OFF.name().equals(cfs.getState().name())) {
          cfs.shutdown();
        }
        String fileLoc = ci.nextArgument();
        String userName = ci.nextArgument();
        String db2Pwd = ci.nextArgument();
        // Both user name and password must be present for the encoded form; if either is missing,
        // the location alone is checked as a path on disk.
        if ((userName != null) && (db2Pwd != null)) {
          // For location L, user U and password P the service gets encode(L) + "$" + encode(U) +
          // "$" + encode(P); the location is not checked on disk here.
          String urlStr = (new StringBuilder(String.valueOf(EncodingUtils.encode(fileLoc)))).append("$").append(EncodingUtils.encode(userName)).append("$").append(EncodingUtils.encode(db2Pwd)).toString();
          cfs.getMigrationServices().upgradeDataBase(urlStr);
        } else {
          cfs.getMigrationServices().upgradeDataBase(formatLocationWithSeparator(getFileLoc(fileLoc)));
        }
      } catch (LocalizableException e) {
        printError(ci, e);
      } catch (Exception e) {
        ci.println(Messages.getInstance().getDetailedMessage("migrate.command.exception.run.failed", new Object[]{e.getMessage()}));
      }
  }

  private String formatLocationWithSeparator(String fileLoc) {
    String fileSeparator = System.getProperty("file.separator");
    // Adds the separator only when missing: with "/" as separator, "/data" becomes "/data/" and
    // "/data/" is left unchanged.
    fileLoc = (new StringBuilder(String.valueOf(fileLoc))).append(fileLoc.endsWith(fileSeparator) ? "" : fileSeparator).toString();
    return fileLoc;
  }

}
