' Starts NCDB-PC's bundled PostgreSQL on port 5439 and waits until it accepts connections (run by Main.DbManager).
Set shell = CreateObject("WScript.Shell")
WScript.Quit shell.Run("""pgsql\bin\pg_ctl.exe"" -D ""pgsql\data"" -o ""-p 5439"" -l ""pgsql\postgresql.log"" -w start", 0, True)
