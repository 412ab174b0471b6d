/*
 * Registers six more file formats in FORMATOARQUIVO and extends the extension list held in row 25.
 * The same plain SQL runs on every database, since no ddlUtil branch is used.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao417 extends AtualizacaoDeBancoBase {

    public Atualizacao417(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {

        final var sql = new StringBuilder();

        // The ids skip 25 because 25 is the row that the UPDATE below rewrites, not a new format.
        sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (21, 'MP4', '.mp4'); ");
        sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (22, 'MP3', '.mp3'); ");
        sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (23, 'OGG', '.ogg'); ");
        sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (24, 'ZIP', '.zip'); ");
        sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (26, 'RAR', '.rar'); ");
        sql.append(" INSERT INTO FORMATOARQUIVO (IDFORMATOARQUIVO, DESCRICAO, FORMATO) VALUES (27, 'TAR.GZ', '.tar.gz'); ");

        // Row 25 holds a single comma-separated list of extensions, and the six formats inserted
        // above are appended at its end, from .mp4 through .tar.gz.
        sql.append(" UPDATE FORMATOARQUIVO SET FORMATO = '.pdf,.jpeg,.jpg,.png,.dwg,.bmp,.docx,.xlsx,.csv,.avi,.doc,.gif,.mpeg,.mpg,.pjg,.odf,.ods,.odt,.rtf,.txt,.xls,.mp4,.mp3,.ogg,.zip,.rar,.tar.gz' WHERE IDFORMATOARQUIVO = 25; ");

        executor.executar(sql);
    }
}
