-- Nothing in the cabinet to update in this version.
DO $$ BEGIN END $$
