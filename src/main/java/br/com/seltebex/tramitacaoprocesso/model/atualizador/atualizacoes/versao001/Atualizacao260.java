/*
 * Adds form templates to the schema: a form model per client, its questions, the options of each
 * question and the answers recorded against a process, then links flow types and process
 * attachments to a form model and makes the process description optional. Every statement is
 * appended to one StringBuilder and sent to the executor in a single call. Tables are created in
 * dependency order, since each foreign key names a table appended earlier. The statements use
 * PostgreSQL syntax with IF NOT EXISTS and IF EXISTS guards, so they can run again on a schema
 * that already holds these objects.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao260 extends AtualizacaoDeBancoBase {

    public Atualizacao260(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        // Ids here are written as varchar(36) directly, not taken from ddlUtil.getUUID() as in the
        // other updates; ativo becomes 'S' when an insert omits it.
        sql.append(" CREATE TABLE IF NOT EXISTS modeloformulario                          ");
        sql.append(" (                                                                    ");
        sql.append("     idmodeloformulario varchar(36) NOT NULL,                         ");
        sql.append("     idcliente varchar(36) NOT NULL,                                  ");
        sql.append("     codigo integer NOT NULL,                                         ");
        sql.append("     titulo varchar(100) NOT NULL,                                    ");
        sql.append("     descricao varchar(255) NULL,                                     ");
        sql.append("     idusuariocriador varchar(36) NOT NULL,                           ");
        sql.append("     datacriacao timestamp NOT NULL,                                  ");
        sql.append("     idusuarioatualizador varchar(36) NOT NULL,                       ");
        sql.append("     dataatualizacao timestamp NOT NULL,                              ");
        sql.append("     ativo varchar(1) NOT NULL DEFAULT 'S',                           ");
        // Only the id is a key here; no constraint makes codigo unique per client.
        sql.append("     CONSTRAINT pk_modeloformulario PRIMARY KEY (idmodeloformulario)  ");
        sql.append(" );                                                                   ");

        // Each question belongs to one form model through idmodeloformulario; obrigatorio and
        // ordem are plain required integers with no constraint on their range or uniqueness.
        sql.append(" CREATE TABLE IF NOT EXISTS modeloformpergunta                                           ");
        sql.append(" (                                                                                       ");
        sql.append("     idmodeloformpergunta varchar(36) NOT NULL,                                          ");
        sql.append("     idmodeloformulario varchar(36) NOT NULL,                                            ");
        sql.append("     descricao varchar(100) NOT NULL,                                                    ");
        sql.append("     obrigatorio integer NOT NULL,                                                       ");
        sql.append("     ordem integer NOT NULL,                                                             ");
        sql.append("     tipo varchar(100) NOT NULL,                                                         ");
        sql.append("     CONSTRAINT pk_modeloformpergunta PRIMARY KEY (idmodeloformpergunta),                ");
        sql.append("     CONSTRAINT fk_modeloformpergunta_modeloformulario FOREIGN KEY (idmodeloformulario)  ");
        sql.append(" 		REFERENCES modeloformulario (idmodeloformulario)                                 ");
        sql.append(" );                                                                                      ");

        // Options hang off a question, so this table must come after modeloformpergunta, which its
        // foreign key references.
        sql.append(" CREATE TABLE IF NOT EXISTS modeloformperguntaopcao                                              ");
        sql.append(" (                                                                                               ");
        sql.append("     idmodeloformperguntaopcao varchar(36) NOT NULL,                                             ");
        sql.append("     idmodeloformpergunta varchar(36) NOT NULL,                                                  ");
        sql.append("     codigo integer NOT NULL,                                                                    ");
        sql.append("     descricao varchar(100) NOT NULL,                                                            ");
        sql.append("     CONSTRAINT pk_modeloformperguntaopcao PRIMARY KEY (idmodeloformperguntaopcao),              ");
        sql.append("     CONSTRAINT fk_modeloformperguntaopcao_modeloformpergunta FOREIGN KEY (idmodeloformpergunta) ");
        sql.append(" 		REFERENCES modeloformpergunta (idmodeloformpergunta)                                     ");
        sql.append(" );                                                                                              ");

        // Each answer stores its text in descricao and points at the process, the form model and
        // the question through three separate foreign keys; the processo table must already exist
        // when this runs.
        sql.append(" CREATE TABLE IF NOT EXISTS formularioresposta                                             ");
        sql.append(" (                                                                                         ");
        sql.append("     idformularioresposta varchar(36) NOT NULL,                                            ");
        sql.append("     idprocesso varchar(36) NOT NULL,                                                      ");
        sql.append("     idmodeloformulario varchar(36) NOT NULL,                                              ");
        sql.append("     idmodeloformpergunta varchar(36) NOT NULL,                                            ");
        sql.append("     descricao varchar(255) NOT NULL,                                                      ");
        sql.append("     CONSTRAINT pk_formularioresposta PRIMARY KEY (idformularioresposta),                  ");
        sql.append(" 	CONSTRAINT fk_formularioresposta_processo FOREIGN KEY (idprocesso)                     ");
        sql.append(" 		REFERENCES processo (idprocesso),                                                  ");
        sql.append(" 	CONSTRAINT fk_formularioresposta_modeloformulario FOREIGN KEY (idmodeloformulario)     ");
        sql.append(" 		REFERENCES modeloformulario (idmodeloformulario),                                  ");
        sql.append(" 	CONSTRAINT fk_formularioresposta_modeloformpergunta FOREIGN KEY (idmodeloformpergunta) ");
        sql.append(" 		REFERENCES modeloformpergunta (idmodeloformpergunta)                               ");
        sql.append(" );                                                                                        ");

        // The new column is nullable, so existing flow types stay valid with NULL; dropping the
        // constraint first lets ADD CONSTRAINT be repeated without a duplicate-name error.
        sql.append(" ALTER TABLE tipofluxoprocesso                                                          ");
        sql.append("  ADD COLUMN IF NOT EXISTS idmodeloformulario varchar(36) NULL,                         ");
        sql.append("  DROP CONSTRAINT IF EXISTS fk_tipofluxoprocesso_modeloformulario,                      ");
        sql.append("  ADD CONSTRAINT fk_tipofluxoprocesso_modeloformulario FOREIGN KEY (idmodeloformulario) ");
        sql.append(" 		REFERENCES modeloformulario (idmodeloformulario);                               ");

        // Same pattern for processoanexo: an optional link from an attachment to a form model.
        sql.append(" ALTER TABLE processoanexo                                                          ");
        sql.append("  ADD COLUMN IF NOT EXISTS idmodeloformulario varchar(36) NULL,                     ");
        sql.append("  DROP CONSTRAINT IF EXISTS fk_processoanexo_modeloformulario,                      ");
        sql.append("  ADD CONSTRAINT fk_processoanexo_modeloformulario FOREIGN KEY (idmodeloformulario) ");
        sql.append(" 		REFERENCES modeloformulario (idmodeloformulario);                           ");

        // Removes the NOT NULL rule on processo.descricaoprocesso, so rows may from now on be
        // stored without a description; existing values are left as they are.
        sql.append(" ALTER TABLE processo                             ");
        sql.append(" 	alter column descricaoprocesso drop not null; ");

        // All statements go in one call, separated by their semicolons, and reach the executor in
        // the order they were appended.
        executor.executar(sql);
    }

}
