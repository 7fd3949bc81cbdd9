-- Releases locks for the session (random number and host) opened by PRTConnectCabinet.
-- Lock type N releases one object: p_ObjectType is Folder, Document, Form or DocumentVersion (with p_VersionNo).
-- Lock type S releases every lock held by the session's user, A every lock in the cabinet.
-- Returns 0, or -50146 when no such session exists; the third and eighth parameters are not used here.
CREATE OR REPLACE FUNCTION PRTProcessLocks(p_RandomNumber integer, p_HostName varchar, p_Param3 varchar,
	p_VersionNo numeric, p_LockType varchar, p_ObjectType varchar, p_ObjectIndex integer, p_Param8 varchar)
RETURNS integer AS $$
DECLARE
	v_UserIndex integer;
	v_Type varchar := UPPER(p_ObjectType);
BEGIN
	SELECT UserIndex INTO v_UserIndex FROM PDBConnection WHERE RandomNumber = p_RandomNumber AND HostName = p_HostName;
	IF NOT FOUND THEN
		RETURN -50146;
	END IF;
	IF p_LockType = 'N' THEN
		UPDATE PDBFolder SET FolderLock = 'N', LockByUser = NULL WHERE v_Type = 'FOLDER' AND FolderIndex = p_ObjectIndex;
		UPDATE PDBDocument SET DocumentLock = 'N', LockByUser = NULL WHERE v_Type = 'DOCUMENT' AND DocumentIndex = p_ObjectIndex;
		UPDATE PDBForm SET LockByUser = NULL WHERE v_Type = 'FORM' AND FormIndex = p_ObjectIndex;
		UPDATE PDBDocumentVersion SET LockByUser = NULL
			WHERE v_Type = 'DOCUMENTVERSION' AND DocumentIndex = p_ObjectIndex AND VersionNumber = p_VersionNo;
	ELSE
		UPDATE PDBFolder SET FolderLock = 'N', LockByUser = NULL
			WHERE LockByUser IS NOT NULL AND (p_LockType = 'A' OR LockByUser LIKE v_UserIndex || '#%');
		UPDATE PDBDocument SET DocumentLock = 'N', LockByUser = NULL
			WHERE LockByUser IS NOT NULL AND (p_LockType = 'A' OR LockByUser LIKE v_UserIndex || '#%');
		UPDATE PDBForm SET LockByUser = NULL WHERE LockByUser IS NOT NULL AND (p_LockType = 'A' OR LockByUser = v_UserIndex);
		UPDATE PDBDocumentVersion SET LockByUser = NULL WHERE LockByUser IS NOT NULL AND (p_LockType = 'A' OR LockByUser = v_UserIndex);
	END IF;
	DELETE FROM PDBFoldDocLockStatus
		WHERE (FoldDocFlag = 'F' AND FoldDocIndex NOT IN (SELECT FolderIndex FROM PDBFolder WHERE LockByUser IS NOT NULL))
		OR (FoldDocFlag = 'D' AND FoldDocIndex NOT IN (SELECT DocumentIndex FROM PDBDocument WHERE LockByUser IS NOT NULL));
	RETURN 0;
END;
$$ LANGUAGE plpgsql;
