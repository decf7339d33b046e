CREATE TABLE IF NOT EXISTS teams (
  id INT PRIMARY KEY,
  name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS bots (
  id INT AUTO_INCREMENT PRIMARY KEY,
  round_id INT NOT NULL,
  team_id INT NOT NULL,
  s3_key VARCHAR(1024),
  log TEXT
);

CREATE TABLE IF NOT EXISTS locks (
  round_id INT NOT NULL,
  team_id INT NOT NULL,
  slot INT NOT NULL,
  instance_id VARCHAR(255),
  PRIMARY KEY (round_id, team_id, slot)
);

CREATE TABLE IF NOT EXISTS matches (
  team1_id INT NOT NULL,
  team2_id INT NOT NULL,
  team3_id INT NOT NULL,
  round_id INT NOT NULL,
  status VARCHAR(16),
  worker_id VARCHAR(255),
  team1_bankroll INT,
  team2_bankroll INT,
  team3_bankroll INT,
  handlog VARCHAR(1024),
  errorlog VARCHAR(1024),
  dump_team1 VARCHAR(1024),
  dump_team2 VARCHAR(1024),
  dump_team3 VARCHAR(1024),
  completed TIMESTAMP NULL,
  PRIMARY KEY (team1_id, team2_id, team3_id, round_id)
);
