create table reviews(date date, listing_id bigint, reviewer_name varchar(255), comments text);
