/*
 * Maps one row of the PESSOA table to a JPA entity, with Lombok generating most accessors and
 * value methods. Some columns are exposed in a different form than they are stored: the state code
 * is a String column read and written as EstadoBrasil, and the address is title-cased on read. The
 * person type stored in CODTIPOPESSOA decides whether getCpfOuCnpj reads the lazily loaded
 * individual or company record. Both of those records join on codPessoa and are persisted together
 * with this entity.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.text.WordUtils;
import org.hibernate.validator.constraints.Length;

/**
 * The persistent class for the PESSOA database table.
 * 
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString

@Entity
@Table(name = "PESSOA")
public class PessoaScpModel {

	@Id
	private Integer codPessoa;

	@NotNull
	@Length(max = 80)
	private String nome;

	@Length(max = 40)
	private String endereco;

	@Length(max = 10)
	private String numero;

	@Length(max = 40)
	private String complemento;

	@Length(max = 30)
	private String cidade;

	@Length(max = 2)
	private String uf;

	@Length(max = 15)
	private String cep;

	@Length(max = 80)
	private String email;

	/**
	 * Stored by ordinal, so reordering or inserting TipoPessoa constants changes the meaning of
	 * rows already saved.
	 */
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "CODTIPOPESSOA")
	private TipoPessoa tipoPessoa;

	@Length(max = 20)
	private String telefone;

	@Length(max = 20)
	private String fax;

	@Length(max = 20)
	private String celular;

	@Length(max = 1)
	private String digito;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "codCargo")
	private CargoModel cargo;

	// identificador da entidade de origem
	private Integer codEntidadeOrigem;

	private Integer codPessoaOrigem;

	@Length(max = 80)
	private String enderecoWeb;

	@NotNull
	@Length(max = 80)
	private String isUsuarioNfsE;

	@Length(max = 50)
	@Column(name = "CODPESSOA_CONVERSAO")
	private String codPessoaConversao;

	private Integer operadorCriador;

	@NotNull
	private Timestamp dataCriacao;

	private Integer operadorAtualizador;

	@NotNull
	private java.sql.Timestamp dataAtualizacao;

	@Length(max = 30)
	@Column(name = "OLD_CODPESSOAINTEGRACAO")
	private String oldCodPessoaIntegracao;

	@Length(max = 25)
	@Column(name = "BAIRRO_OLD")
	private String bairroOld;

	@Length(max = 30)
	private String bairro;

	// one-to-one association to PessoaFisica
	@OneToOne(orphanRemoval = false, cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "codPessoa")
	private PessoaFisicaModel pessoaFisica;

	// one-to-one association to PessoaJuridica
	@OneToOne(orphanRemoval = false, cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "codPessoa")
	private PessoaJuridicaModel pessoaJuridica;

	@Convert(converter = CharZeroUmBooleanConverter.class)
	@Column(name = "EHESTRANGEIRO")
	private Boolean estrangeiro;
	
	private String docEstrangeiro;
	
	/**
	 * Replaces the Lombok getter, so callers get the enum that EstadoBrasil.toEnum builds from the
	 * raw two-character column.
	 */
	public EstadoBrasil getUf() {
		return EstadoBrasil.toEnum(this.uf);
	}
	
	public void setUf(EstadoBrasil uf) {
		// Stores the constant's name, so a null argument throws NullPointerException.
		this.uf = uf.name();
	}
	
	public String getCpfOuCnpj() {
		if (getTipoPessoa() != null) {
			// A FISICA type reads the CPF. Any other non-null type reads the CNPJ from the company
			// record, and accessing either lazy association may trigger a load.
			return getTipoPessoa().equals(TipoPessoa.FISICA) ? getPessoaFisica().getCpf() : getPessoaJuridica().getCnpj();
		}
		return "";
	}

	public boolean ehPessoaFisica() {
		// Requires tipoPessoa to be set, since equals is called on it.
		return getTipoPessoa().equals(TipoPessoa.FISICA);
	}

	public boolean ehPessoaJuridica() {
		return getTipoPessoa().equals(TipoPessoa.JURIDICA);
	}
	
	public boolean ehEstrangeiro() {
		// A null flag counts as not foreign.
		return Boolean.TRUE.equals(estrangeiro);
	}

    public String getEndereco() {
        // Only the returned value is capitalised, for example "RUA DAS FLORES" becomes "Rua Das
        // Flores". The stored column keeps its original text.
        return WordUtils.capitalizeFully(this.endereco);
    }
    
}
