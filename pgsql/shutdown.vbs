' Stops NCDB-PC's bundled PostgreSQL (run by Main.DbManager when the program exits).
Set shell = CreateObject("WScript.Shell")
WScript.Quit shell.Run("""pgsql\bin\pg_ctl.exe"" -D ""pgsql\data"" -m fast -w stop", 0, True)
