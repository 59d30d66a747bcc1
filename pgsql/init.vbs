' Creates NCDB-PC's bundled PostgreSQL cluster in pgsql\data: superuser and password as in application.properties,
' database ncdbpc with pgsql\schema.sql. Main.DbManager runs it from the program folder when pgsql\data is missing.
' Exits with the code of the first step that failed, 0 when all went well.
Set shell = CreateObject("WScript.Shell")
Set fso = CreateObject("Scripting.FileSystemObject")
Set pwFile = fso.CreateTextFile("pgsql\pwfile", True)
pwFile.WriteLine "ncdbpc"
pwFile.Close
shell.Environment("PROCESS")("PGPASSWORD") = "ncdbpc"

steps = Array( _
    """pgsql\bin\initdb.exe"" -D ""pgsql\data"" -U ncdbpc --pwfile=""pgsql\pwfile"" -A scram-sha-256 -E UTF8", _
    """pgsql\bin\pg_ctl.exe"" -D ""pgsql\data"" -o ""-p 5439"" -l ""pgsql\postgresql.log"" -w start", _
    """pgsql\bin\createdb.exe"" -h localhost -p 5439 -U ncdbpc ncdbpc", _
    """pgsql\bin\psql.exe"" -h localhost -p 5439 -U ncdbpc -d ncdbpc -v ON_ERROR_STOP=1 -f ""pgsql\schema.sql""")

result = 0
For i = 0 To UBound(steps)
    result = shell.Run(steps(i), 0, True)
    If result <> 0 Then Exit For
Next
' Stop the cluster if it was started; startup.vbs starts it for the program.
If i >= 2 Then
    stopResult = shell.Run("""pgsql\bin\pg_ctl.exe"" -D ""pgsql\data"" -m fast -w stop", 0, True)
    If result = 0 Then result = stopResult
End If
fso.DeleteFile "pgsql\pwfile"
WScript.Quit result
